/*
 * Shows a subscription offer with monthly and yearly products read from config, and moves on to
 * profile selection once a purchase produces a subscribe response, or to home if the user skips.
 * SubscriptionViewModel does the purchase work and reports back through three LiveData streams:
 * loading, subscribe response and service error. The loading stream is mirrored into isBusy, which
 * both user actions check, so nothing starts while a request is in flight. An offer-shown
 * analytics event is sent each time the view is built.
 */
package com.calsania.rooplay.view.interstitial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.subscribe.SubscribeView
import com.calsania.rooplay.util.showErrorDialog
import com.calsania.rooplay.viewmodel.SubscriptionViewModel
import app.ui.setClipped
import app.ui.setHaptic
import app.ui.setUnderlined
import app.ui.setVisible
import net.dorlebex.rooplay.R

class InterstitialFragment : Fragment() {

    /**
     * Taken from the "LOCATION" argument. It is reused as the analytics location and passed to
     * startPurchase.
     */
    private lateinit var location: String

    private lateinit var header: HeaderView

    private lateinit var progress: ProgressBar
    private lateinit var viewSubscribe: SubscribeView
    private lateinit var buttonContinue: Button

    private lateinit var viewModel: SubscriptionViewModel

    private val config = ServiceLocator.getInstance().getConfig()
    private val analytics = ServiceLocator.getInstance().analytics()

    /**
     * Written only by the loading observer. subscribe and handleOnSkipClicked read it to drop taps
     * while a request is running.
     */
    private var isBusy = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_interstitial, container, false)

        location = arguments?.getString("LOCATION") ?: "fragment-interstitial"

        header = HeaderView(view.findViewById(R.id.toolbar))
        header.setBackButtonVisible(false)

        progress = view.findViewById(R.id.progress)

        viewSubscribe = SubscribeView(view.findViewById(R.id.view_subscribe))
        // SubscribeView calls subscribe with the product id the user picked, so both purchase
        // paths go through the isBusy check.
        viewSubscribe.bind(
            skuMonthly = config.getString("client.SubscriptionProductIdMonthly", ""),
            skuYearly = config.getString("client.SubscriptionProductIdYearly", ""),
            onSubscribe = this::subscribe
        )

        buttonContinue = view.findViewById(R.id.button_continue)
        buttonContinue.setClipped()
        buttonContinue.setUnderlined()
        buttonContinue.setHaptic()
        buttonContinue.setOnClickListener {
            handleOnSkipClicked()
        }

        viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        // ViewModelProvider(this) scopes the view model to the fragment, so it can outlive this
        // view. This call runs before the observers below are attached.
        viewModel.hideLoading()
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // they never touch the views of a destroyed layout.
        viewModel.getLoading().observe(viewLifecycleOwner, Observer {
            isBusy = it
            progress.setVisible(isBusy)
        })
        // The response content is never inspected. Any emitted value moves the user on to profile
        // selection.
        viewModel.getSubscribeResponse().observe(viewLifecycleOwner, Observer<RpSubscriptionSubscribeResponse> {
            findNavController().navigate(
                R.id.action_fragmentInterstitial_to_fragmentProfileSelect
            )
        })
        viewModel.getServiceError().observe(viewLifecycleOwner, Observer<ServiceError> {
            // The empty lambda means dismissing the dialog leaves the user on this screen.
            showErrorDialog(it.description) {}
        })

        // This runs in onCreateView, so a view that is recreated logs the offer again.
        analytics.trackEventWithParams("present_offer", mapOf(
            "item_name" to "subscription",
            "location" to location
        ))

        return view
    }

    private fun handleOnSkipClicked() {
        if (isBusy) {
            return
        }
        analytics.trackEventWithParams("funnel_ftue_premiumofferskipped", mapOf())
        findNavController().navigate(
            R.id.action_fragmentInterstitial_to_fragmentHome
        )
    }

    private fun subscribe(productId: String) {
        if (isBusy) {
            return
        }
        // requireActivity throws if the fragment is not attached. It is reached only from a click
        // on this fragment's own view.
        viewModel.startPurchase(requireActivity(), productId, location)
    }
}
