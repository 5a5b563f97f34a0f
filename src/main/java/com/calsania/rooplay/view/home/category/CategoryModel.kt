/*
 * Immutable data for one category tile: its labels, progress, level and icon resources.
 */
package com.calsania.rooplay.view.home.category

data class CategoryModel(
    val id: String,
    val displayName: String,
    val progress: Float,
    val level: Int,
    val iconNormal: Int,
    val iconSelected: Int,
    val isSelected: Boolean
)
