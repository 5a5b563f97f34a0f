/*
 * Inflates app_new_category for each item and passes binding to CategoryHolder, which shows the
 * item's displayName. The items are TagModel values, not CategoryModel.
 */
package com.calsania.rooplay.home.category

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class CategoryAdapter(inflater: LayoutInflater) : BaseListAdapter<TagModel, CategoryHolder>(inflater, R.layout.app_new_category) {
    override fun createViewHolder(view: View): CategoryHolder {
        return CategoryHolder(view)
    }

    override fun bind(holder: CategoryHolder, model: TagModel) {
        holder.bind(model)
    }
}
