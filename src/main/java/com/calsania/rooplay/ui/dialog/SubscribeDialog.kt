/*
 * Full-screen dialog that offers monthly and yearly subscriptions, with product ids read from
 * remote config. Tapping a product logs an analytics event and asks the SubscriptionViewModel to
 * start a purchase. Tapping outside the panel, the close button or Back all go through cancel(),
 * which hands the dialog to the caller's callback and leaves dismissal to it.
 */
package com.calsania.rooplay.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import app.analytics.EventTracker
import app.ui.setClipped
import app.ui.setHaptic
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.subscribe.SubscribeView
import com.calsania.rooplay.viewmodel.SubscriptionViewModel
import e.d.config.ConfigProvider

import net.dorlebex.rooplay.R

class SubscribeDialog(private val onCancelClicked: (SubscribeDialog) -> Unit) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its callback, it closes in onCreate.
    constructor() : this({})

    private val config: ConfigProvider = ServiceLocator.getInstance().getConfig()
    private val analytics: EventTracker = ServiceLocator.getInstance().analytics()

    private lateinit var subscribeView: SubscribeView
    private lateinit var buttonCancel: ImageButton

    private lateinit var viewModel: SubscriptionViewModel

    /**
     * Does not dismiss by itself; the callback given at construction decides what to do with the
     * dialog.
     */
    fun cancel() {
        onCancelClicked(this)
    }

    private fun startSubscription(productId: String) {
        analytics.trackEventWithParams("googleplay_payment", emptyMap())
        viewModel.startPurchase(requireActivity(), productId, "dialog-subscribe")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callback is lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()

        // Called in onCreate so the theme is already in place when onCreateDialog reads it.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_subscribe, container, false)

        // background
        view.setOnClickListener { cancel() }

        // block parent click
        val layoutDialog = view.findViewById<View>(R.id.layout_dialog)
        // A click listener makes the panel consume taps, so taps inside it never reach the
        // background and cancel the dialog.
        layoutDialog.setOnClickListener(NoOpClickListener)

        subscribeView = SubscribeView(view.findViewById(R.id.view_subscribe)).apply {
            // The product ids are read from config each time the view is built, so changed values
            // apply the next time the dialog opens.
            bind(
                skuMonthly = config.getString("client.SubscriptionProductIdMonthly", ""),
                skuYearly = config.getString("client.SubscriptionProductIdYearly", ""),
                { productId -> startSubscription(productId) }
            )
        }

        buttonCancel = view.findViewById(R.id.button_cancel)
        buttonCancel.setClipped()
        buttonCancel.setHaptic()
        buttonCancel.setOnClickListener { cancel() }

        // Created after the purchase callback is bound; this works because startSubscription reads
        // viewModel only when a product is tapped, after onCreateView has returned.
        viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back goes through the caller's cancel callback instead of the dialog's default
             * dismissal.
             */
            override fun onBackPressed() {
                cancel()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region no-op click listener
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }
    // endregion
}
