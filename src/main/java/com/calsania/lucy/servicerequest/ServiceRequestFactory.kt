/*
 * Builds typed service requests pre-stamped with client headers and holds the state those requests
 * share: the authenticator, base URI, dispatcher, HTTP provider, a default header map and a
 * request id counter. Create binds each new ServiceRequest to this factory and reads ClientType,
 * ClientVersion and IsMutingErrors at that moment, so set them before creating requests.
 * PreHandleCallSuccess replaces the authenticator when response headers carry a new session token.
 */
package com.calsania.lucy.servicerequest

import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.authenticator.AuthenticatorNone
import com.calsania.lucy.authenticator.IAuthenticator
import com.calsania.lucy.http.IHttpProvider
import com.calsania.lucy.request.RequestDispatcher
import kotlin.reflect.KClass

class ServiceRequestFactory(private val _httpProvider: IHttpProvider) : IServiceRequestFactory {
    var Authenticator: IAuthenticator = AuthenticatorNone()
            set(value) {
                field = value
            }
    var BaseUri = ""
        set(value) {
            field = value
        }
    var ClientType = ""
        set(value) {
            field = value
        }
    var ClientVersion = 0
        set(value) {
            field = value
        }

    private val _dispatcher = RequestDispatcher(_httpProvider)
    private val _defaultHeaders = mutableMapOf<String, String>()

    var IsMutingErrors = false

    private var _currentRequestId: Long = 0

    val Dispatcher: RequestDispatcher
        get() {
            return _dispatcher
        }
    val HttpProvider: IHttpProvider
        get() {
            return _httpProvider
        }

    /**
     * Each read returns the current counter and then advances it, so the ids go 0, 1, 2.
     */
    val NextId: Long
        get() {
            return _currentRequestId++
        }

    override fun <TResponse : Any> Create(klassResponse: KClass<TResponse>): IServiceRequest<TResponse> {

        // The version is sent as text, so 3 becomes "3", and the mute flag is sent as "true" or
        // "false".
        return ServiceRequest(this, klassResponse)
            .WithHeader(ServiceRequestHeader.XClientType, ClientType)
            .WithHeader(ServiceRequestHeader.XClientVersion, "$ClientVersion")
            .WithHeader(ServiceRequestHeader.XHttpErrorsMute, if (IsMutingErrors) "true" else "false")
    }

    private fun PreHandleCallSuccess(headers: Map<String, String>) {

        //  check if we got a new token
        val token = headers[ServiceRequestHeader.XSessionToken] ?: ""

        // Only a non-empty token causes a swap. Missing expiry or salt headers become empty
        // strings, while UserId and UserToken carry over from the current authenticator.
        if (token.isNotEmpty()) {

            //  expiry time
            val expiry = headers[ServiceRequestHeader.XSessionExpiry] ?: ""

            //  session salt
            val salt = headers[ServiceRequestHeader.XSessionSalt] ?: ""

            // use the new token!
            Authenticator = AuthenticatorLucy(Authenticator.UserId, token, Authenticator.UserToken, salt, expiry)
        }
    }

}
