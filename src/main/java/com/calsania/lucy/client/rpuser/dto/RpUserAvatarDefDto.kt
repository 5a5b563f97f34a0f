package com.calsania.lucy.client.rpuser.dto

/**
 * value is the drawable name of the avatar.
 */
data class RpUserAvatarDefDto(
    val id: String,
    val value: String
)
