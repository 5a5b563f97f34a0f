/*
 * POST body to /rpuser/app, reporting per-app play durations for a distribution.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.client.rpapp.dto.RpAppStatDto
import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/app", Method = "POST")
data class RpUserAppRequest(
    val distribution: String,
    val apps: List<RpAppStatDto>
)
