/*
 * Holds one interest option's id, background, icon resource and selection flag.
 */
package com.calsania.rooplay.view.profilecreate.interest

data class InterestModel(
    val id: String,
    val background: Int,
    val icon: Int,
    val isSelected: Boolean
) {}
