/*
 * Revoke outcome: a result string and whether the user is still subscribed.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionRevokeResponse(
    val result: String,
    val isSubscribed: Boolean
)
