/*
 * The single activity. It builds the ads service from the shared config and logging, then inflates
 * the layout that holds the navigation host.
 */
package com.calsania.rooplay

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.calsania.rooplay.di.ServiceLocator
import dorlebex.ads.DorlebexService
import net.dorlebex.rooplay.R

/**
 * Hosts the navigation graph; its NavHostFragment is the default one, so the back key pops it.
 * The ads service lives with the activity it shows its interstitials on.
 */
class MainActivity : FragmentActivity() {
    lateinit var ads: DorlebexService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ServiceLocator was filled in the Application's onCreate, which runs before any activity.
        val services = ServiceLocator.getInstance()
        ads = DorlebexService(services.getConfig(), services.getLogging(), this)
        // Assigned before Init, so the callback is already in place whenever initialization
        // completes.
        ads.OnInitializationComplete = { ads.CreateInterstitial() }
        ads.Init()
        setContentView(R.layout.activity_main)
    }
}
