/*
 * POST body to /rpuser/profile/update. Interests change as a delta: it lists ids to add and ids to
 * remove rather than a full list.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/profile/update", Method = "POST")
data class RpUserProfileUpdateRequest(
    val profileId: String,
    val name: String,
    val ageId: String,
    val avatarId: String,
    val interestIdsToAdd: List<String>,
    val interestIdsToRemove: List<String>,
    val timezoneOffsetMinutes: Int
)
