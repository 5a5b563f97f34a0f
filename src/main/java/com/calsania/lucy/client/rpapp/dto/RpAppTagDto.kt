/*
 * A catalogue tag; RpAppCache matches apps to tags by id or by name.
 */
package com.calsania.lucy.client.rpapp.dto

data class RpAppTagDto(
    val id: String,
    val name: String,
    val description: String
)
