/*
 * Select result; profile may be null, so check it before use.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileSelectResponse(
    val result: String,
    val profile: RpUserProfileDto?
)
