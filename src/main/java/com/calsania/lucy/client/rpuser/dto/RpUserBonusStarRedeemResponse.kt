/*
 * Redeem result carrying bonus stars and the progress of one category.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserBonusStarRedeemResponse(
    val result: String,
    val bonusStars: List<RpUserProfileBonusStarDto>,
    val progress: RpUserProfileProgressAppCategoryDto
)
