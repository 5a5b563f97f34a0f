package com.calsania.lucy.client.rpuser.dto

/**
 * Also the response of a profile update.
 */
data class RpUserProfileCreateResponse(
    val result: String,
    val profile: RpUserProfileDto?
)
