/*
 * Holds one star item and sets its image from a drawable resource id whenever the adapter binds
 * it.
 */
package com.calsania.rooplay.ui.star2

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.dorlebex.rooplay.R

class StarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val iconImage = itemView.findViewById<ImageView>(R.id.image_icon)

    fun setStarIcon(icon: Int) {
        iconImage.setImageResource(icon)
    }
}
