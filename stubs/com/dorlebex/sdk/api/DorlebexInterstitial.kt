// Stand-in for the Dorlebex ads SDK (com.dorlebex.sdk), which no registry serves. No network: loadAd() makes an
// ad ready at once, and show() shows it in a plain dialog over the activity until the user closes it.
package com.dorlebex.sdk.api

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial

class DorlebexInterstitial(private val activity: Activity, adType: AD_TYPE) : BaseInterstitial() {
    enum class AD_TYPE {
        INTERSTITIAL
    }

    var isLoaded = false
        private set

    fun loadAd() {
        isLoaded = true
        listener?.onReady()
    }

    /**
     * An ad is used once: it is no longer loaded when onClosed runs (the dialog closed), so the listener may load
     * the next one from there.
     */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Dialog(activity).apply {
            setContentView(TextView(activity).apply { text = "Ad" })
            setOnDismissListener { listener?.onClosed() }
        }.show()
        listener?.onOpened()
    }
}
