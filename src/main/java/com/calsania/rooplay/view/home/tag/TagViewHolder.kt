/*
 * Shows one tag as a clipped, haptic icon whose image follows the model's selection and whose
 * click reports the model back.
 */
package com.calsania.rooplay.view.home.tag

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val imageIcon = itemView.findViewById<ImageView>(R.id.image_icon)

    /**
     * Clipping and haptics are set once per holder, not per bind, since they do not depend on the
     * item.
     */
    init {
        imageIcon.setClipped()
        imageIcon.setHaptic()
    }

    fun bind(model: TagModel, onClicked: (TagModel) -> Unit) {
        imageIcon.setImageResource(if (model.isSelected) model.iconSelected else model.iconNormal)

        // Set again on every bind, so a recycled holder reports the model it shows now.
        imageIcon.setOnClickListener { onClicked(model) }
    }
}
