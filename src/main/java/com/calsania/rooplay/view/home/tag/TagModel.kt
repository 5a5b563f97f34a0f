package com.calsania.rooplay.view.home.tag

import app.ui.ResourceLoader
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.rooplay.util.tagIconPath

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

// An unselected tag, with its icons found by the tag's name.
fun RpAppTagDto.toTagModel(resourceCache: ResourceLoader) = TagModel(
   id,
   name,
   resourceCache.getResourceId(tagIconPath(this)),
   resourceCache.getResourceId(tagIconPath(this, true)),
   false
)
