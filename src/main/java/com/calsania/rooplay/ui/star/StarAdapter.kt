/*
 * Lists stars by their string ids, inflating view_star for each row and handing the id to
 * StarViewHolder to show its icon.
 */
package com.calsania.rooplay.ui.star

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.SingleItemAdapter
import net.dorlebex.rooplay.R

class StarAdapter(inflater: LayoutInflater)
	: SingleItemAdapter<String, StarViewHolder>(inflater, R.layout.view_star) {

	override fun bind(holder: StarViewHolder, model: String) {
		holder.bindStar(model)
	}

	override fun createViewHolder(view: View): StarViewHolder {
		return StarViewHolder(view)
	}
}
