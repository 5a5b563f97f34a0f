/*
 * Shows a list of star icons, where each item is a drawable resource id passed to StarViewHolder.
 */
package com.calsania.rooplay.ui.star2

import android.view.LayoutInflater
import android.view.View

import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

class StarAdapter(inflater: LayoutInflater) :
    BaseListAdapter<Int, StarViewHolder>(inflater, R.layout.view_star) {

    override fun createViewHolder(view: View): StarViewHolder {
        return StarViewHolder(view)
    }

    /**
     * The model is the drawable resource itself, so whatever ids the caller passes are shown
     * unchanged.
     */
    override fun bind(holder: StarViewHolder, model: Int) {
        holder.setStarIcon(model)
    }
}
