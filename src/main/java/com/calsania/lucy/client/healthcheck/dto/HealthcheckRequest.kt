/*
 * Fields of the GET to /healthcheck: the client type and the version number.
 */
package com.calsania.lucy.client.healthcheck.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/healthcheck", Method = "GET")
data class HealthcheckRequest(
    val clientType: String,
    val clientVersion: Int
)
