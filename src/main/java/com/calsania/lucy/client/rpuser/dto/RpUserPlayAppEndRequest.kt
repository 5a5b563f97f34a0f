/*
 * POST body to /rpuser/play/end: the profile, the app and a list of category ids.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/play/end", Method = "POST")
data class RpUserPlayAppEndRequest(
    val profileId: String,
    val appId: String,
    val categoryIds: List<String>
)
