/*
 * An age option with its id and display title.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserAgeDefDto(
    val id: String,
    val title: String
)
