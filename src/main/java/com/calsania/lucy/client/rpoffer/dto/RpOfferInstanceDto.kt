/*
 * An offer instance with its id and name.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferInstanceDto(
    val id: String,
    val name: String
)
