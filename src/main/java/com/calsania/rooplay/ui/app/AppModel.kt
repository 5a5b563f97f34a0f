/*
 * Holds one app entry for the grid: the app data, its categories, the user's star progress on it,
 * and whether it is locked.
 */
package com.calsania.rooplay.ui.app

import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppDto

data class AppModel(
    val dto: RpAppDto,

    val categories: List<RpAppCategoryDto>,
    val progress: RpUserProfileProgressAppDto,
    val isLocked: Boolean,
)
