// Stand-in for the Dorlebex ads SDK (com.dorlebex.sdk), which no registry serves: the base of its
// interstitial ads, holding the event listener.
package com.dorlebex.sdk.api.ui_views.interstitial

open class BaseInterstitial {
    interface IOnInterstitialEventListener {
        fun onLoadFailed()
        fun onReady()
        fun onClosed()
        fun onOpened()
        fun onNoOffers()
    }

    protected var listener: IOnInterstitialEventListener? = null

    fun setOnInterstitialEventListener(listener: IOnInterstitialEventListener) {
        this.listener = listener
    }
}
