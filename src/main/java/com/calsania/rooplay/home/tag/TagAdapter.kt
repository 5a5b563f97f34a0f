/*
 * Same shape as CategoryAdapter, but inflates home_tag and binds through TagHolder, which shows
 * only the tag's icon.
 */
package com.calsania.rooplay.home.tag

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class TagAdapter(inflater: LayoutInflater) : BaseListAdapter<TagModel, TagHolder>(inflater, R.layout.home_tag) {
    override fun createViewHolder(view: View): TagHolder {
        return TagHolder(view)
    }

    override fun bind(holder: TagHolder, model: TagModel) {
        holder.bind(model)
    }
}
