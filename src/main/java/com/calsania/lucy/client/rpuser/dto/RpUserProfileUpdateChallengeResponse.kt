/*
 * A new challenge definition and instance, with a result string.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileUpdateChallengeResponse(
    val result: String,
    val challengeDef: RpUserChallengeDefDto,
    val challengeInstance: RpUserChallengeInstanceDto
)
