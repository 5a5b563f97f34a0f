/*
 * A full profile. bonusStars, challengeDef and challengeInstance are var and can be reassigned in
 * place. The progress lists and app id lists may be null.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileDto(
    val id: String,
    val name: String,
    val avatar: String,
    var bonusStars: List<RpUserProfileBonusStarDto>,
    val appProgress: List<RpUserProfileProgressAppDto>?,
    val categoryProgress: List<RpUserProfileProgressAppCategoryDto>?,
    val recentAppIds: List<String>?,
    val favouriteAppIds: List<String>?,
    var challengeDef: RpUserChallengeDefDto,
    var challengeInstance: RpUserChallengeInstanceDto
)
