/*
 * Sends analytics events through the service locator: sign-up and login events, each tagged with
 * the identity provider under method, and a set of client properties.
 */
package com.calsania.rooplay.util

import com.calsania.rooplay.di.ServiceLocator

fun logSignUp(externalIdentityProvider: String) {
    ServiceLocator.getInstance().analytics()
        .trackEventWithParams("sign_up", mapOf(
            "method" to externalIdentityProvider))
}

fun logLogin(externalIdentityProvider: String) {
    ServiceLocator.getInstance().analytics()
        .trackEventWithParams("login", mapOf(
            "method" to externalIdentityProvider))
}

/**
 * Reads the distribution, version and referral values from config keys under client. and sends
 * each one as a named event value. The locator is looked up again for every call.
 */
fun logUserProperties() {
    ServiceLocator.getInstance().analytics()
        .trackEvent(ServiceLocator.getInstance().getClient().storedUserId)

    ServiceLocator.getInstance().analytics()
        .trackEventWithValue("client_distribution", ServiceLocator.getInstance().getConfig().getString("client.Distribution"))

    ServiceLocator.getInstance().analytics()
        .trackEventWithValue("client_version", ServiceLocator.getInstance().getConfig().getString("client.Version"))

    ServiceLocator.getInstance().analytics()
        .trackEventWithValue("client_referral", ServiceLocator.getInstance().getConfig().getString("client.Referral"))
}
