/*
 * Holds one avatar option's id, icon resource and selection flag.
 */
package com.calsania.rooplay.view.profilecreate.avatar

data class AvatarModel(
    val id: String,
    val icon: Int,
    val isSelected: Boolean
) {}
