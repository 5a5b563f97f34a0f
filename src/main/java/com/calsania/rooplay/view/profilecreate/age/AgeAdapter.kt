/*
 * Binds AgeModel items to view_age rows. Each row's click is tied to the model bound last and
 * reports that model to onClicked.
 */
package com.calsania.rooplay.view.profilecreate.age

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

internal class AgeAdapter(
    inflater: LayoutInflater,
    private val onClicked: (AgeModel) -> Unit
) : BaseListAdapter<AgeModel, AgeViewHolder>(inflater, R.layout.view_age) {
    override fun createViewHolder(view: View): AgeViewHolder = AgeViewHolder(view)

    override fun bind(holder: AgeViewHolder, model: AgeModel) {
        holder.bind(model) { onClicked(model) }
    }
}
