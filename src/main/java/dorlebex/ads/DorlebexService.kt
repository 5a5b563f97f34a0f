/*
 * Wraps an interstitial ad SDK behind a config flag. Init registers an SDK listener and starts
 * initialization, and OnInitializationComplete fires once the SDK reports success.
 * CreateInterstitial builds a single interstitial and starts loading it. ShowInterstitial either
 * shows a loaded ad, with its callback run on close, or requests a load and completes at once;
 * after each close the ad reloads.
 */
package dorlebex.ads

import android.app.Activity
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.dorlebex.sdk.api.DorlebexSDK
import com.dorlebex.sdk.api.interfaces.SDKEventListener
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial
import e.d.config.ConfigProvider
import app.core.logging.ILoggingProvider
import com.app.service.IService

class DorlebexService(
    private val config: ConfigProvider,
    private val logging: ILoggingProvider,
    private val activity: Activity
) : IService {

    private var initialized = false
    private var interstitial: DorlebexInterstitial? = null
    private var retryInterstitialCount: Int = 0
    var OnInitializationComplete: () -> Unit = {}
    private var onInterstitialComplete: () -> Unit = {}
    /**
     * Only the exact string "true" enables ads, so a missing key (default "false") or a value like
     * "True" disables them.
     */
    fun IsAdsEnabled(): Boolean = config.getString("client.ShowAdsForUnsubscribedPlayers", "false") == "true"

    override fun Init() {
        // Ads are only set up when the config enables them
        if (!IsAdsEnabled()) return
        val appId = config.getString("dorlebex.PublisherId", "")
        val token = config.getString("dorlebex.SecurityToken", "")

        DorlebexSDK.setLoggingEnabled(true)
        DorlebexSDK.setSDKListener(object : SDKEventListener {
            override fun onInitError(err: String) {
                logging.error(err)
            }

            override fun onInitSuccess() {
                logging.debug("dorlebex sdk init success")
                initialized = true
                OnInitializationComplete()
            }
        })
        DorlebexSDK.initialize(activity, appId, token)
    }

    fun CreateInterstitial() {
        // Keeps one interstitial per service, so repeat calls do not attach a second listener or
        // start another load.
        if(interstitial != null) return
        interstitial = DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL)
        interstitial?.setOnInterstitialEventListener(object : BaseInterstitial.IOnInterstitialEventListener {
            override fun onLoadFailed() {
                logging.error("dorlebex Interstitial onLoadFailed")
            }

            override fun onReady() {
                logging.debug("dorlebex Interstitial onReady")
                retryInterstitialCount = 0
            }

            override fun onClosed() {
                logging.debug("dorlebex Interstitial onClosed")
                // The caller's callback runs before the reload starts, and the reload prepares the
                // next show.
                onInterstitialComplete()
                interstitial?.loadAd()
            }

            override fun onOpened() {
                logging.debug("dorlebex Interstitial onOpened")
            }

            override fun onNoOffers() {
                logging.debug("dorlebex Interstitial onNoOffers")
            }
        })
        logging.debug("dorlebex Interstitial loadAd first call")
        interstitial?.loadAd()
    }

    fun ShowInterstitial(onComplete: () -> Unit) {
        if (!IsAdsEnabled()) {
            onComplete()
            return
        }
        if (interstitial?.isLoaded == true) {
            logging.debug("dorlebex Interstitial loaded, show now")
            // Stored before show() because onClosed calls it later; each show replaces the
            // previous callback.
            onInterstitialComplete = onComplete
            interstitial?.show()
        } else {
            logging.debug("dorlebex Interstitial not loaded, call loadAd now")
            // If CreateInterstitial was never called, the safe call skips loading, but onComplete
            // below still runs, so the caller is never left waiting.
            interstitial?.loadAd()
            onComplete()
        }
    }
}
