/*
 * Holds one category progress row made of an icon, a level label and a bar wrapped in
 * ProgressView. Its views are looked up once in init, and the setters only write into them.
 * bindCategory styles the bar for a category through the shared resource cache.
 */
package com.calsania.rooplay.progress.category

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.ResourceLoader

import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.setCategoryDrawable

import net.dorlebex.rooplay.R

class ProgressCategoryViewHolder(private val view: View) :
    RecyclerView.ViewHolder(view)
{

    private val resources: ResourceLoader = ServiceLocator.getInstance().getResourceCache()

    private val iconView: ImageView
    private val levelLabel: TextView
    private val progressBar: ProgressView

    init {
        iconView = itemView.findViewById(R.id.image_icon)
        levelLabel = itemView.findViewById(R.id.label_level)
        progressBar = ProgressView(itemView.findViewById(R.id.progress))
    }

    fun bindCategory(categoryId: String) {
        setCategoryDrawable(progressBar, resources, categoryId)
    }

    /**
     * The fraction is passed to ProgressView unchanged.
     */
    fun setProgress(fraction: Float) {
        progressBar.setProgress(fraction)
    }

    fun setIcon(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setLevel(level: Int) {
        // The label is built in code, so level 3 reads "Level 3" whatever the device language.
        levelLabel.text = "Level $level"
    }

}
