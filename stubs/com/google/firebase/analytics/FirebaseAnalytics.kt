// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
// this build uses serves. Keeps what it is given in memory; sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    var collectionEnabled = false
        private set
    var currentUserId: String? = null
        private set
    val userProperties = mutableMapOf<String, String>()
    val loggedEvents = mutableListOf<Pair<String, Bundle>>()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setUserId(id: String) {
        currentUserId = id
    }

    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle) {
        loggedEvents.add(name to params)
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        fun getInstance(context: Context): FirebaseAnalytics {
            if (instance == null) instance = FirebaseAnalytics()
            return instance!!
        }
    }
}
