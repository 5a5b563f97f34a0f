// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// this build uses serves. Does nothing: keeps nothing and reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    /**
     * Crashlytics also has numeric and boolean overloads.
     */
    fun setCustomKey(key: String, value: String) {
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance(): FirebaseCrashlytics = instance
    }
}
