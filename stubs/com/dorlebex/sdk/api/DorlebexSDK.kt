// Stand-in for the Dorlebex ads SDK (com.dorlebex.sdk), which no registry serves. No network:
// initialising always succeeds.
package com.dorlebex.sdk.api

import android.app.Activity
import android.util.Log
import com.dorlebex.sdk.api.interfaces.SDKEventListener

object DorlebexSDK {
    private var loggingEnabled = false
    private var listener: SDKEventListener? = null

    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun setSDKListener(listener: SDKEventListener) {
        this.listener = listener
    }

    fun initialize(activity: Activity, appId: String, token: String) {
        if (loggingEnabled) Log.d("DorlebexSDK", "initialize appId:[$appId]")
        listener?.onInitSuccess()
    }
}
