/*
 * Builds the service requests that revoke, subscribe and verify a subscription, each through the
 * injected factory with a request body and a success handler. When a request succeeds and its
 * result string is one the handler accepts, the handler copies the response's subscription flag
 * into isSubscribed. The methods only return the request and do not send it, so the flag changes
 * only after a caller runs the request and it succeeds.
 */
package com.calsania.lucy.client.rpsubscription

import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeResponse
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

class RpSubscriptionClient(
    private val _requestFactory: ServiceRequestFactory
) {
    /**
     * Starts false and changes only when a caller sets it or a success handler accepts a result.
     */
    private var _isSubscribed: Boolean = false
    var isSubscribed: Boolean
        get() = _isSubscribed
        set(value) {
            _isSubscribed = value
        }

    fun Revoke(
        provider: String,
        productId: String? = null,
        token: String? = null
    ): IServiceRequest<RpSubscriptionRevokeResponse> {
        val request = RpSubscriptionRevokeRequest(provider, productId, token)
        return _requestFactory
            .Create<RpSubscriptionRevokeResponse>(RpSubscriptionRevokeResponse::class)
            .WithBody(request)
            .WithSuccessHandler { response ->
                if (response.result == "Success") {
                    // Only "Success" updates the flag here, whereas Subscribe and Verify also
                    // accept "Ok"; any other result leaves the previous value.
                    isSubscribed = response.isSubscribed
                }
            }
    }

    fun Subscribe(
        provider: String,
        productId: String,
        token: String
    ): IServiceRequest<RpSubscriptionSubscribeResponse> {
        // Signature and data slots stay null; only the product id and token are filled.
        val request = RpSubscriptionSubscribeRequest(provider, null, null, productId, token)
        return _requestFactory
            .Create<RpSubscriptionSubscribeResponse>(RpSubscriptionSubscribeResponse::class)
            .WithBody(request)
            .WithSuccessHandler { response ->
                if (response.result == "Success" || response.result == "Ok") {
                    isSubscribed = response.isSubscribed
                }
            }
    }

    fun Verify(
        provider: String,
        signature: String,
        data: String
    ): IServiceRequest<RpSubscriptionSubscribeResponse> {
        // Reuses the subscribe DTO with the slots swapped: signature and data are set, product id
        // and token are null.
        val request = RpSubscriptionSubscribeRequest(provider, signature, data, null, null)
        return _requestFactory
            .Create<RpSubscriptionSubscribeResponse>(RpSubscriptionSubscribeResponse::class)
            .WithBody(request)
            .WithSuccessHandler { response ->
                if (response.result == "Success" || response.result == "Ok") {
                    isSubscribed = response.isSubscribed
                }
            }
    }
}
