/*
 * An offer definition: its id and name.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferDefDto(
    val id: String,
    val name: String
)
