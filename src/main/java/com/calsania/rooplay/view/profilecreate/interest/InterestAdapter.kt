/*
 * Binds InterestModel items to view_interest rows. Each bind captures its model, so a tap reports
 * the interest the row shows now, which lets the ViewModel toggle it.
 */
package com.calsania.rooplay.view.profilecreate.interest

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

internal class InterestAdapter(
    inflater: LayoutInflater,
    private val onClicked: (InterestModel) -> Unit
) : BaseListAdapter<InterestModel, InterestViewHolder>(inflater, R.layout.view_interest) {
    override fun createViewHolder(view: View): InterestViewHolder = InterestViewHolder(view)

    override fun bind(holder: InterestViewHolder, model: InterestModel) {
        holder.bind(model) { onClicked(model) }
    }
}
