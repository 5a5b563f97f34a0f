// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
// this build uses serves. Does nothing: keeps nothing and sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
    }

    fun setUserId(id: String) {
    }

    fun setUserProperty(name: String, value: String) {
    }

    /**
     * Firebase accepts a null Bundle here; this stub's non-null parameter does not.
     */
    fun logEvent(name: String, params: Bundle) {
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        fun getInstance(context: Context): FirebaseAnalytics {
            if (instance == null) instance = FirebaseAnalytics()
            return instance!!
        }
    }
}
