/*
 * Binds one app row. The icon loads asynchronously through Glide at low priority, the category,
 * star and difficulty images are resolved through the resource cache, and the earned-star count
 * fills both a label and a progress bar. Fixed setup, clipping and the progress drawable, runs
 * once in init, while bind must set every per-row value again because holders are reused.
 */
package com.calsania.rooplay.home.appitem

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import app.ui.setClipped
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.difficultyIconPath
import com.calsania.rooplay.util.fraction
import com.calsania.rooplay.util.setCategoryImages
import com.calsania.rooplay.util.starSmallIconPath
import net.dorlebex.rooplay.R

class AppItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val resources = ServiceLocator.getInstance().getResourceCache()

    private val iconView: ImageView = itemView.findViewById(R.id.app_item_icon)
    private val categoryImages: List<ImageView> = listOf(
        itemView.findViewById(R.id.image_category_a),
        itemView.findViewById(R.id.image_category_b)
    )
    private val starImage: ImageView = itemView.findViewById(R.id.image_star)
    private val difficultyImage: ImageView = itemView.findViewById(R.id.image_difficulty)
    private val starProgress = ProgressView(itemView.findViewById(R.id.progress_star))
    private val starLabel: TextView = itemView.findViewById(R.id.label_star)

    init {
        itemView.setClipped()
        iconView.setClipped()
        // The drawable is the same for every row, so it is set once here rather than in bind.
        starProgress.setDrawable(resources.getDrawable("@drawable/progress_star"))
    }

    fun bind(model: AppModel) {
        // Glide ties the request to the item view, and loading into iconView replaces any earlier
        // request for that view when the holder is recycled.
        Glide.with(itemView)
            .load(model.dto.icon)
            .priority(Priority.LOW)
            .into(iconView)

        setCategoryImages(resources, model.categories, categoryImages)

        starImage.setImageResource(resources.getResourceId(starSmallIconPath(model.dto.starId)))
        difficultyImage.setImageResource(resources.getResourceId(difficultyIconPath(model.dto.difficulty)))

        val earnedStars = model.progress.starTotal
        val maxStars = model.dto.starEarnMax
        // For example, 3 earned stars out of 5 shows "3/5" and passes fraction(3, 5) to the bar.
        starLabel.text = "$earnedStars/$maxStars"

        starProgress.setProgress(fraction(earnedStars, maxStars))
    }
}
