/*
 * Fills view_star rows from StarModel items through BaseListAdapter, with StarViewHolder drawing
 * each star from its id.
 */
package com.calsania.rooplay.view.bonus.star

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

/**
 * One view_star row per star; a long press on a row hands its holder and model to onStart, which
 * starts the drag.
 */
class StarAdapter(
    inflater: LayoutInflater,
    private val onStart: (StarViewHolder, StarModel) -> Unit
) : BaseListAdapter<StarModel, StarViewHolder>(inflater, R.layout.view_star) {
    override fun createViewHolder(view: View): StarViewHolder = StarViewHolder(view)

    override fun bind(holder: StarViewHolder, model: StarModel) {
        holder.bindStar(model.starId)
        // A row hidden by an earlier drag shows again when the list is rebound.
        holder.setItemEnabled(true)
        // The listener is replaced on every bind, so the captured holder and model match the row's
        // current item.
        holder.itemView.setOnLongClickListener {
            onStart(holder, model)
            // Returning true consumes the long press, so no ordinary click fires after it.
            true
        }
    }
}
