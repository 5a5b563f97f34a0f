/*
 * Binds an InterestModel to a list row. The button shows the model's background and icon and
 * passes taps to the caller's callback, and the selection image follows isSelected.
 */
package com.calsania.rooplay.view.profilecreate.interest

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import net.dorlebex.rooplay.R

internal class InterestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val imageIcon: ImageButton = view.findViewById(R.id.image_icon)
    private val imageSelection: ImageView = view.findViewById(R.id.image_selection)

    init {
        imageIcon.setClipped()
        imageIcon.setHaptic()
    }

    fun bind(model: InterestModel, onClicked: () -> Unit) {
        // Background and icon are both reset on every bind, so a recycled row keeps no image from
        // an earlier item.
        imageIcon.setBackgroundResource(model.background)
        imageIcon.setImageResource(model.icon)
        imageIcon.setOnClickListener { onClicked() }
        imageSelection.setExists(model.isSelected)
    }
}
