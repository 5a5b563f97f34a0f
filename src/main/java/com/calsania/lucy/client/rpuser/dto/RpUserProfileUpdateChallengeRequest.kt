/*
 * POST body to /rpuser/profile/challenge for one profile.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/profile/challenge", Method = "POST")
data class RpUserProfileUpdateChallengeRequest(
    val profileId: String
)
