/*
 * Binds CategoryModel items to rows inflated from dialog_progress_category and hands each row's
 * display to ProgressCategoryViewHolder.
 */
package com.calsania.rooplay.progress.category

import android.view.LayoutInflater
import android.view.View

import e.d.b.adapter.BaseListAdapter

import com.calsania.rooplay.view.home.category.CategoryModel

import net.dorlebex.rooplay.R

class ProgressCategoryAdapter(inflater: LayoutInflater) :
    BaseListAdapter<CategoryModel, ProgressCategoryViewHolder>(inflater, R.layout.dialog_progress_category)
{

    override fun createViewHolder(view: View): ProgressCategoryViewHolder {
        return ProgressCategoryViewHolder(view)
    }

    /**
     * The model's id picks the bar's category styling, while the icon, level and progress are
     * copied into the row as they are.
     */
    override fun bind(holder: ProgressCategoryViewHolder, model: CategoryModel) {
        holder.bindCategory(model.id)
        holder.setIcon(model.iconNormal)
        holder.setLevel(model.level)
        holder.setProgress(model.progress)
    }

}
