/*
 * Redeem outcome, reported only as a result string.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferRedeemResponse(
    val result: String
)
