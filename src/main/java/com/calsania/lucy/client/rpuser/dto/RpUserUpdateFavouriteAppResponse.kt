/*
 * Outcome of a favourite add or remove, as a result string.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserUpdateFavouriteAppResponse(
    val result: String
)
