/*
 * POST body to /rpoffer/redeem, naming the offer to redeem.
 */
package com.calsania.lucy.client.rpoffer.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpoffer/redeem", Method = "POST")
data class RpOfferRedeemRequest(
    val name: String
)
