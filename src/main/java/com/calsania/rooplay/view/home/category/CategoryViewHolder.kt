/*
 * Holds the views of one category tile and fills them from a CategoryModel. The icon is the only
 * click target. The category id "all" hides the level label and the progress bar, and every other
 * id shows them with its own category drawable.
 */
package com.calsania.rooplay.view.home.category

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.setCategoryDrawable
import net.dorlebex.rooplay.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val resourceCache = ServiceLocator.getInstance().getResourceCache()

    private val imageIcon = itemView.findViewById<ImageView>(R.id.image_icon)
    private val labelTitle = itemView.findViewById<TextView>(R.id.label_title)
    private val progress = ProgressView(itemView.findViewById(R.id.progress))
    private val labelLevel = itemView.findViewById<TextView>(R.id.label_level)

    init {
        imageIcon.setClipped()

        imageIcon.setHaptic()
    }

    fun bind(model: CategoryModel, onClicked: (CategoryModel) -> Unit) {
        // The selected flag chooses between the two icon resources the model carries.
        imageIcon.setImageResource(if (model.isSelected) model.iconSelected else model.iconNormal)
        labelTitle.text = model.displayName

        // The "all" row has no level or progress. INVISIBLE rather than GONE keeps the layout
        // space of those views reserved.
        if (model.id != "all") {
            labelLevel.text = "Level ${model.level}"
            progress.setProgress(model.progress)

            setCategoryDrawable(progress, resourceCache, model.id)

            progress.view.visibility = View.VISIBLE
            labelLevel.visibility = View.VISIBLE
        } else {
            progress.view.visibility = View.INVISIBLE
            labelLevel.visibility = View.INVISIBLE
        }

        // The listener is set again on each bind, so a recycled holder reports the model it now
        // shows and not an earlier one.
        imageIcon.setOnClickListener { onClicked(model) }
    }

}
