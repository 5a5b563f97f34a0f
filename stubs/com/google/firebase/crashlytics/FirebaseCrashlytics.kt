// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// this build uses serves. Keeps the custom keys in memory; reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val customKeys = mutableMapOf<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance(): FirebaseCrashlytics = instance
    }
}
