/*
 * Shows tag models as home_tag rows through BaseListAdapter; each row gets a TagViewHolder, which
 * binds its model together with the shared click callback.
 */
package com.calsania.rooplay.view.home.tag

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

class TagAdapter(
   inflater: LayoutInflater,
   private val _callbackClicked: (TagModel) -> Unit
) : BaseListAdapter<TagModel, TagViewHolder>(inflater, R.layout.home_tag) {
    override fun createViewHolder(view: View) = TagViewHolder(view)

    override fun bind(holder: TagViewHolder, model: TagModel) {
        holder.bind(model, _callbackClicked)
    }
}
