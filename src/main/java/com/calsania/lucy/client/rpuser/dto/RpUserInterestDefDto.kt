/*
 * An interest option with its id and name.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserInterestDefDto(
    val id: String,
    val name: String
)
