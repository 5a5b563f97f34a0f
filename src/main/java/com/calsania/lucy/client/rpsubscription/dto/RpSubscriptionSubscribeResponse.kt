/*
 * Subscribe outcome: a result string and the subscription flag.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionSubscribeResponse(
    val result: String,
    val isSubscribed: Boolean
)
