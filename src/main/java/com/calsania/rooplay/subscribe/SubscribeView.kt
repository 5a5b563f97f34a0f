/*
 * Wires a monthly and a yearly subscribe button to one callback that receives the SKU of the
 * tapped button. Styling is applied once, at construction. bind attaches the listeners and can be
 * called again to swap the SKUs or the callback.
 */
package com.calsania.rooplay.subscribe

import android.view.View
import android.widget.Button

import app.ui.setClipped
import app.ui.setHaptic

import net.dorlebex.rooplay.R

class SubscribeView(val view: View) {
    private val monthlyButton: Button = view.findViewById(R.id.button_subscribe_monthly)
    private val yearlyButton: Button = view.findViewById(R.id.button_subscribe_yearly)

    init {
        monthlyButton.setClipped()
        monthlyButton.setHaptic()

        yearlyButton.setClipped()
        yearlyButton.setHaptic()
    }

    fun bind(skuMonthly: String, skuYearly: String, onSubscribe: (String) -> Unit) {
        monthlyButton.setOnClickListener(SubscribeMonthlyClickListener(onSubscribe, skuMonthly))
        yearlyButton.setOnClickListener(SubscribeYearlyClickListener(onSubscribe, skuYearly))
    }

    /**
     * Each listener keeps the SKU it got from bind. The monthly and yearly classes behave the same
     * and differ only in the SKU passed in.
     */
    private class SubscribeMonthlyClickListener(private val onSubscribe: (String) -> Unit, private val sku: String) : View.OnClickListener {
        override fun onClick(view: View) {
            onSubscribe(sku)
        }
    }

    private class SubscribeYearlyClickListener(private val onSubscribe: (String) -> Unit, private val sku: String) : View.OnClickListener {
        override fun onClick(view: View) {
            onSubscribe(sku)
        }
    }
}
