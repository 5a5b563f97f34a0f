/*
 * Shows a single store button that hands openUrl the store details address of this app. The
 * address uses the activity's package name as its id, so it always names the installed app's own
 * package.
 */
package com.calsania.rooplay.view.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.ui.openUrl
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

/**
 * Shown when the healthcheck asks for a newer version. It only links to the store; there is no way
 * on from here.
 */
class UpgradeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_upgrade, container, false)

        val buttonStore: Button = view.findViewById(R.id.button_store)
        buttonStore.setClipped()
        buttonStore.setHaptic()
        buttonStore.setOnClickListener {
            // The package name is read at tap time, so a build with a different application id
            // links to its own listing.
            openUrl("market://details?id=" + requireActivity().packageName)
        }

        return view
    }
}
