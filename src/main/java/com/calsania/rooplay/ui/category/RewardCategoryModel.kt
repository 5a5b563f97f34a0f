/*
 * Holds the values one category row displays.
 */
package com.calsania.rooplay.ui.category

data class RewardCategoryModel(
    val id: String,
    val displayName: String,
    val progress: Float,
    val iconNormal: Int,
    val starCount: Int
)
