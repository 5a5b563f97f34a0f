package com.calsania.lucy.client.rpuser.dto

/**
 * avatar is the id of an avatar def.
 */
data class RpUserProfileDisplayDto(
    val id: String,
    val name: String,
    val avatar: String
)
