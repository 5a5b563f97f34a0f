/*
 * POST body to /rpuser/profile/create: a name, age, avatar and interest ids, and a timezone offset
 * in minutes.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/profile/create", Method = "POST")
data class RpUserProfileCreateRequest(
    val name: String,
    val ageId: String,
    val avatarId: String,
    val interestIds: List<String>,
    val timezoneOffsetMinutes: Int
)
