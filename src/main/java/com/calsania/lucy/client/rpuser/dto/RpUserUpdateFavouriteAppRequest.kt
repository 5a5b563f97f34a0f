package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

/**
 * action is "Add" or "Remove".
 */
@RoutePath(Uri = "/rpuser/favourite", Method = "POST")
data class RpUserUpdateFavouriteAppRequest(
    val profileId: String,
    val appId: String,
    val action: String
)
