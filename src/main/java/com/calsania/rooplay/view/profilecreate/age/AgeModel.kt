/*
 * Holds one age option's id, title, background resource and selection flag.
 */
package com.calsania.rooplay.view.profilecreate.age

data class AgeModel(
    val id: String,
    val title: String,
    val background: Int,
    val isSelected: Boolean
) {}
