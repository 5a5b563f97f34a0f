/*
 * Binds an AvatarModel to a list row. The button shows the model's icon and passes taps to the
 * caller's callback, and the selection image appears only when isSelected is true.
 */
package com.calsania.rooplay.view.profilecreate.avatar

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import net.dorlebex.rooplay.R

internal class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val imageIcon: ImageButton = view.findViewById(R.id.image_icon)
    private val imageSelection: ImageView = view.findViewById(R.id.image_selection)

    init {
        imageIcon.setClipped()
        imageIcon.setHaptic()
    }

    fun bind(model: AvatarModel, onClicked: () -> Unit) {
        imageIcon.setImageResource(model.icon)
        // Each bind replaces the listener, so a recycled row never fires the previous item's
        // callback.
        imageIcon.setOnClickListener { onClicked() }

        imageSelection.setExists(model.isSelected)
    }
}
