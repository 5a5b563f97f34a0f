package com.calsania.rooplay

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import net.dorlebex.rooplay.R

/**
 * Hosts the navigation graph; its NavHostFragment is the default one, so the back key pops it.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
