/*
 * Challenge requirement (category, star and count) and its reward (star and count).
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserChallengeDefDto(
    val requirementCategoryId: String,
    val requirementStarId: String,
    val requirementStarCount: Int,
    val rewardStarId: String,
    val rewardStarCount: Int
)
