/*
 * POST body to /rpuser/profile/select with the chosen profile id.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/profile/select", Method = "POST")
data class RpUserProfileSelectRequest(
    val profileId: String
)
