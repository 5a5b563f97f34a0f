/*
 * Holds one tab's title, search flag, background and pair of icon resources.
 */
package com.calsania.rooplay.view.home.tab

data class TabModel(
    val title: String,
    val isSearchable: Boolean,
    var iconSelected: Int,
    var iconNormal: Int,
    val backgroundResourceId: Int
)
