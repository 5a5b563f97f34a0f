/*
 * POST body to /rpsubscription/revoke: a provider, with an optional product id and token.
 */
package com.calsania.lucy.client.rpsubscription.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpsubscription/revoke", Method = "POST")
data class RpSubscriptionRevokeRequest(
    val provider: String,
    val productId: String?,
    val token: String?
)
