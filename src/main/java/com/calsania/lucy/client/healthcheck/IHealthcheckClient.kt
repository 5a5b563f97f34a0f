/*
 * Healthcheck holds a response and stays null until it is set; Check returns a service request for
 * a client type, a version and a user id.
 */
package com.calsania.lucy.client.healthcheck

import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.servicerequest.IServiceRequest

interface IHealthcheckClient {
    var Healthcheck: HealthcheckResponse?

    fun Check(clientType: String, clientVersion: Int, userId: String): IServiceRequest<HealthcheckResponse>
}
