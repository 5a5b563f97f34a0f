/*
 * Provides the step callers run when a subscription is done. onComplete runs synchronously on the
 * calling thread before this function returns.
 */
package com.calsania.rooplay.util

import e.d.config.ConfigProvider
import e.d.contracts.Marker
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient

// Completes immediately; config, billing and rpSubscription are not used.
fun completeSubscription(config: ConfigProvider, billing: Marker, rpSubscription: RpSubscriptionClient, onComplete: () -> Unit) {
    onComplete()
}
