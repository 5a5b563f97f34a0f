/*
 * Draws one age row: background and title from the model, a selection mark shown only when the
 * model is selected, and a click that calls back the adapter.
 */
package com.calsania.rooplay.view.profilecreate.age

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setExists
import app.ui.setHaptic
import net.dorlebex.rooplay.R

internal class AgeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val labelTitle: TextView = view.findViewById(R.id.label_title)
    private val imageSelection: ImageView = view.findViewById(R.id.image_selection)

    /**
     * Haptics are set once per holder, while the click listener is replaced on every bind.
     */
    init {
        itemView.setHaptic()
    }

    fun bind(model: AgeModel, onClicked: () -> Unit) {
        // Reset on every bind, so a recycled holder never keeps the previous item's background.
        itemView.setBackgroundResource(model.background)
        labelTitle.text = model.title
        // Replaced each bind so clicks reach the current item's callback.
        itemView.setOnClickListener { onClicked() }
        imageSelection.setExists(model.isSelected)
    }
}
