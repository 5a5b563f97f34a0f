/*
 * Builds a healthcheck request for a client type and version, sending both in the body and the
 * query string along with the user id. Its handlers record the outcome in Healthcheck and forward
 * the returned login salt to the account client.
 */
package com.calsania.lucy.client.healthcheck

import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckRequest
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.IServiceRequestFactory

class HealthcheckClient(private val _requestFactory: IServiceRequestFactory, private val _accountClient: IAccountClient) : IHealthcheckClient {

	/**
	 * Holds the latest successful response; null before one arrives and after any failure.
	 */
	override var Healthcheck : HealthcheckResponse? = null

	override fun Check(clientType: String, clientVersion: Int, userId: String): IServiceRequest<HealthcheckResponse>
	{
		val request = HealthcheckRequest(clientType, clientVersion)
		return _requestFactory.Create(HealthcheckResponse::class)
			.WithBody(request)
			.WithQueryString("clientType=" + clientType + "&clientVersion=" + clientVersion + "&salt_userid=" + userId)
			.WithSuccessHandler { healthcheckResponse ->
				Healthcheck = healthcheckResponse
				_accountClient.UpdateUserSalt(userId, healthcheckResponse.loginSalt)
			}
			.WithFailureHandler { _, _, _ ->
				Healthcheck = null
			}
	}
}
