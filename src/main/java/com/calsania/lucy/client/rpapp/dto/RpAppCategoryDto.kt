/*
 * App category defined by included and excluded tag ids, with a weight.
 */
package com.calsania.lucy.client.rpapp.dto

data class RpAppCategoryDto(
    val id: String,
    val name: String,
    val weight: Int,
    val tagIdsIncluded: List<String>,
    val tagIdsExcluded: List<String>
)
