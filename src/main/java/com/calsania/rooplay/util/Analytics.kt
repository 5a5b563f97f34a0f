package com.calsania.rooplay.util

import com.calsania.rooplay.di.ServiceLocator

fun logSignUp(externalIdentityProvider: String) {
    ServiceLocator.getInstance().analytics()
        .logEvent("sign_up", mapOf(
            "method" to externalIdentityProvider))
}

fun logLogin(externalIdentityProvider: String) {
    ServiceLocator.getInstance().analytics()
        .logEvent("login", mapOf(
            "method" to externalIdentityProvider))
}

fun logUserProperties() {
    ServiceLocator.getInstance().analytics()
        .setUserId(ServiceLocator.getInstance().user().getStoredUserId())

    ServiceLocator.getInstance().analytics()
        .setUserProperty("client_distribution", ServiceLocator.getInstance().config().getValue("client.Distribution"))

    ServiceLocator.getInstance().analytics()
        .setUserProperty("client_version", ServiceLocator.getInstance().config().getValue("client.Version"))

    ServiceLocator.getInstance().analytics()
        .setUserProperty("client_referral", ServiceLocator.getInstance().config().getValue("client.Referral"))
}
