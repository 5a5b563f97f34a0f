/*
 * Result of ending a play: app and category progress, challenge state, bonus stars and the star
 * change.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserPlayAppEndResponse(
    val appProgress: RpUserProfileProgressAppDto,
    val challengeInstance: RpUserChallengeInstanceDto,
    val bonusStars: List<RpUserProfileBonusStarDto>,
    val categoryProgress: List<RpUserProfileProgressAppCategoryDto>,
    val starDelta: Int
)
