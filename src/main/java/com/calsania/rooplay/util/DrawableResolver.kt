/*
 * Builds drawable references for interests, categories, stars, tags, avatars and difficulty
 * levels. Most functions return "@drawable/..." path strings made from a DTO field plus a state
 * suffix, for a resource loader to resolve later; starIconResource instead returns a compiled
 * resource id.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserInterestDefDto
import net.dorlebex.rooplay.R
import java.util.Locale

fun interestIconPath(interest: RpUserInterestDefDto) = "@drawable/icon_interest_${interest.id}"
/**
 * The suffix comes from interestIndex, e.g. id "7" gives 7 % 5 + 1 = 3, so the path is
 * view_interest_background_3.
 */
fun interestBackgroundPath(interest: RpUserInterestDefDto) = "@drawable/view_interest_background_${interestIndex(interest)}"
fun categoryIconPath(category: RpAppCategoryDto, selected: Boolean = false) = categoryNameIconPath(category.name, selected)

/**
 * Only ids "0" to "3" have a matching icon; any other id gets R.drawable.blank.
 */
fun starIconResource(starId: String): Int = when (starId) {
  "0" -> R.drawable.icon_star_0_small
  "1" -> R.drawable.icon_star_1_small
  "2" -> R.drawable.icon_star_2_small
  "3" -> R.drawable.icon_star_3_small
  else -> R.drawable.blank
}

fun starIconPath(starId: String, selected: Boolean = false) = "@drawable/icon_star_${starId}${(if (selected) "_pressed" else "_normal")}"
fun categoryNameIconPath(categoryName: String, selected: Boolean = false) = "@drawable/icon_category_${categoryName.lowercase(Locale.getDefault())}${if (selected) "_selected" else "_normal"}"
fun starSmallIconPath(starId: String) = "@drawable/icon_star_${starId}_small"
fun categorySmallIconPath(category: RpAppCategoryDto) = categoryNameSmallIconPath(category.name)
fun categoryNameSmallIconPath(categoryName: String) = "@drawable/icon_category_${categoryName.lowercase(Locale.getDefault())}_small"
/**
 * Only spaces are removed before lowercasing, so "Role Play" gives icon_tag_roleplay_normal.
 */
fun tagIconPath(tag: RpAppTagDto, selected: Boolean = false) = "@drawable/icon_tag_${tag.name.replace(" ", "").lowercase(Locale.getDefault())}${if (selected) "_selected" else "_normal"}"
/**
 * The avatar value is used verbatim as the drawable name, and the unselected form has no suffix.
 */
fun avatarIconPath(avatar: RpUserAvatarDefDto, selected: Boolean = false) = "@drawable/${avatar.value}${if (selected) "_selected" else ""}"
/**
 * Out-of-range levels are clamped, so 0 maps to icon_difficulty_1 and 9 to icon_difficulty_5.
 */
fun difficultyIconPath(difficulty: Int) = "@drawable/icon_difficulty_${difficulty.coerceIn(1, 5)}"

// Maps an interest id onto one of the five background variants (1..5)
fun interestIndex(interest: RpUserInterestDefDto): Int = interest.id.toInt() % 5 + 1
