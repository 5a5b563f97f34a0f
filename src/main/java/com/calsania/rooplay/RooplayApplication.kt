/*
 * Application entry point; its onCreate runs before any activity's, which lets Services build
 * everything there.
 */
package com.calsania.rooplay

import android.app.Application
import com.calsania.rooplay.di.ServiceLocator

/**
 * Hands the services their Context before any activity or fragment is created.
 */
class RooplayApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ServiceLocator.getInstance().setContext(this)
    }
}
