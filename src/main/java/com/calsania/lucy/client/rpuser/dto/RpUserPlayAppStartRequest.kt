/*
 * POST body to /rpuser/play/start, naming the profile and the app.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/play/start", Method = "POST")
data class RpUserPlayAppStartRequest(
    val profileId: String,
    val appId: String
)
