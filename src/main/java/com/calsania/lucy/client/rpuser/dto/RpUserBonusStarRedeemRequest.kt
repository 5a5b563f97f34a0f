/*
 * POST body to /rpuser/bonusstar/redeem, naming the profile, the category and the star.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/bonusstar/redeem", Method = "POST")
data class RpUserBonusStarRedeemRequest(
    val profileId: String,
    val categoryId: String,
    val starId: String
)
