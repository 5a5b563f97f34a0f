/*
 * Displays reward categories in a list, inflating R.layout.view_category for each row and handing
 * every RewardCategoryModel to CategoryViewHolder for display.
 */
package com.calsania.rooplay.ui.category

import android.view.LayoutInflater
import android.view.View

import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

class CategoryAdapter(private val inflater: LayoutInflater) :
    BaseListAdapter<RewardCategoryModel, CategoryViewHolder>(inflater, R.layout.view_category) {

    /**
     * The holder gets the adapter's inflater so it can build its own nested star list.
     */
    override fun createViewHolder(view: View): CategoryViewHolder {
        return CategoryViewHolder(inflater, view)
    }

    override fun bind(holder: CategoryViewHolder, model: RewardCategoryModel) {
        holder.bind(model)
    }
}
