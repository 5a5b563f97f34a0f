package com.calsania.lucy.client.rpsubscription.dto

import com.calsania.lucy.route.RoutePath

/**
 * Subscribe sets productId and token, Verify sets signature and data.
 */
@RoutePath(Uri = "/rpsubscription/subscribe", Method = "POST")
data class RpSubscriptionSubscribeRequest(
    val provider: String,
    val signature: String?,
    val data: String?,
    val productId: String?,
    val token: String?
)
