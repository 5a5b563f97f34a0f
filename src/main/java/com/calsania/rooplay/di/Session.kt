/*
 * Keeps a random UUID per session name in memory. Restarting a name replaces its id, and nothing
 * is stored outside this object.
 */
package com.calsania.rooplay.di

import java.util.UUID

/**
 * Named sessions, each with a random id that startSession renews.
 */
class Session {
    private val ids = mutableMapOf<String, String>()

    fun startSession(name: String) {
        ids[name] = UUID.randomUUID().toString()
    }

    // "" until startSession has run for the name.
    fun getSessionId(name: String): String = ids[name] ?: ""
}
