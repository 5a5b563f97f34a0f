// Stand-in for the Dorlebex ads SDK (com.dorlebex.sdk), which no registry serves. No network and
// nothing on screen: loadAd() makes an ad ready at once, and show() opens and closes it.
package com.dorlebex.sdk.api

import android.app.Activity
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial

class DorlebexInterstitial(private val activity: Activity, private val adType: AD_TYPE) : BaseInterstitial() {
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
     * An ad is used once: it is no longer loaded when onClosed runs, so the listener may load the
     * next one from there.
     */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        listener?.onOpened()
        listener?.onClosed()
    }
}
