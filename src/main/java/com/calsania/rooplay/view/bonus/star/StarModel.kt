/*
 * Carries a single star id as an immutable data value.
 */
package com.calsania.rooplay.view.bonus.star

data class StarModel(
    val starId: String
)
