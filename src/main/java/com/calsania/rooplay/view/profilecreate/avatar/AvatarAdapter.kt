/*
 * Binds AvatarModel items to view_avatar rows. Each bind captures its model, so a recycled row
 * reports the avatar it shows now.
 */
package com.calsania.rooplay.view.profilecreate.avatar

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

internal class AvatarAdapter(
    inflater: LayoutInflater,
    private val onClicked: (AvatarModel) -> Unit
) : BaseListAdapter<AvatarModel, AvatarViewHolder>(inflater, R.layout.view_avatar) {
    override fun createViewHolder(view: View): AvatarViewHolder = AvatarViewHolder(view)

    override fun bind(holder: AvatarViewHolder, model: AvatarModel) {
        holder.bind(model) { onClicked(model) }
    }
}
