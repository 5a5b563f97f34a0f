/*
 * Adapts a list of CategoryModel rows to the home_category layout: each inflated view gets a
 * CategoryViewHolder, and each bind hands the model and the shared click callback to that holder.
 */
package com.calsania.rooplay.view.home.category

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.di.ServiceLocator
import net.dorlebex.rooplay.R

class CategoryAdapter(
    inflater: LayoutInflater,
    private val _callbackClicked: (CategoryModel) -> Unit
) : BaseListAdapter<CategoryModel, CategoryViewHolder>(
    inflater, R.layout.home_category
) {

    private val serviceLocator = ServiceLocator.getInstance()
    private val resourceCache = serviceLocator.getResourceCache()

    override fun createViewHolder(view: View) = CategoryViewHolder(view)

    /**
     * All filling of views happens in the holder, which also rewires the icon's click listener on
     * every call.
     */
    override fun bind(holder: CategoryViewHolder, model: CategoryModel) {
        holder.bind(model, _callbackClicked)
    }

}
