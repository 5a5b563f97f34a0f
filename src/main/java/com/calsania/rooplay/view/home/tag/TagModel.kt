package com.calsania.rooplay.view.home.tag

/**
 * isSelected is immutable; changing selection means a new copy of the model.
 */
data class TagModel(
   val id: String,
   val displayName: String,
   val iconNormal: Int,
   val iconSelected: Int,
   val isSelected: Boolean,
)
