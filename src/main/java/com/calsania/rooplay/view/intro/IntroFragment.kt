/*
 * Is a first screen offering two paths, creating an account or logging in. Each button sends its
 * own analytics event and then follows a navigation action out of this fragment. A start event is
 * sent every time the view is built. The header hides its back button, so the two buttons are the
 * way forward from here.
 */
package com.calsania.rooplay.view.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import app.ui.setClipped
import app.ui.setHaptic
import app.ui.setUnderlined
import net.dorlebex.rooplay.R

class IntroFragment : Fragment() {

    private lateinit var header: HeaderView

    private lateinit var buttonCreate: Button
    private lateinit var buttonLogin: Button

    private val analytics = ServiceLocator.getInstance().analytics()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_intro, container, false)

        header = HeaderView(view.findViewById(R.id.toolbar))
        // Hides the back button, leaving account create and login as the only actions the screen
        // offers.
        header.setBackButtonVisible(false)

        buttonCreate = view.findViewById(R.id.button_account_create)
        buttonCreate.setClipped()
        buttonCreate.setHaptic()
        buttonCreate.setOnClickListener {
            handleOnAccountCreateClicked()
        }

        buttonLogin = view.findViewById(R.id.button_account_login)
        buttonLogin.setClipped()
        buttonLogin.setHaptic()
        buttonLogin.setUnderlined()
        buttonLogin.setOnClickListener {
            handleOnAccountLoginClicked()
        }

        // The navigation component rebuilds this view when the user comes back to this
        // destination, so the start event can be logged more than once per session.
        analytics.trackEventWithParams("funnel_ftue_start", mapOf())

        return view
    }

    private fun handleOnAccountCreateClicked() {
        // The event is sent before navigating, while the fragment is still the current
        // destination.
        analytics.trackEventWithParams("funnel_ftue_create", mapOf())
        findNavController().navigate(
            R.id.action_fragmentIntro_to_fragmentAccountCreateAgreement
        )
    }

    private fun handleOnAccountLoginClicked() {
        analytics.trackEventWithParams("funnel_ftue_login", mapOf())
        findNavController().navigate(
            R.id.action_fragmentIntro_to_fragmentAccountLogin
        )
    }
}
