/*
 * Level and xp counters for one category of a profile.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileProgressAppCategoryDto(
    val categoryId: String,
    val level: Int,
    val xpRemainder: Int,
    val xpToNextLevel: Int,
    val xpTotal: Int
)
