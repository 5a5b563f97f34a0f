/*
 * The count of one bonus star; quantity is var and can be changed in place.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileBonusStarDto(
    val starId: String,
    var quantity: Int
)
