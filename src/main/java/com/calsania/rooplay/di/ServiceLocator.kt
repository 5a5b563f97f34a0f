/*
 * Keeps a single Services object for the whole process and returns that same instance on every
 * call.
 */
package com.calsania.rooplay.di

object ServiceLocator {

    private val instance = Services()

    fun getInstance(): Services {
        return instance
    }

}
