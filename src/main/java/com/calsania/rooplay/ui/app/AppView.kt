/*
 * Shows one app entry in a grid cell: title, icon, category images, star and difficulty icons,
 * star progress and a lock marker. Child views are looked up once in the constructor and reused
 * for every bind, which sets each shown value from the model. Glide loads the icon asynchronously.
 * clearIcon clears that Glide request from the icon view.
 */
package com.calsania.rooplay.ui.app

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResourceLoader
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.difficultyIconPath
import com.calsania.rooplay.util.fraction
import com.calsania.rooplay.util.setCategoryImages
import com.calsania.rooplay.util.starSmallIconPath
import net.dorlebex.rooplay.R

class AppView(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Shared resource loader from the service locator, used for the drawable and the icon resource
     * ids.
     */
    private val resources: ResourceLoader = ServiceLocator.getInstance().getResourceCache()

    private val iconImage:        ImageView = itemView.findViewById(R.id.app_item_icon)
    private val lockImage:        ImageView = itemView.findViewById(R.id.image_lock)
    private val titleLabel:      TextView = itemView.findViewById(R.id.app_item_title)
    /**
     * Two fixed slots handed to setCategoryImages together with the model's category list.
     */
    private val categoryImages: List<ImageView> = listOf(
        itemView.findViewById(R.id.image_category_a),
        itemView.findViewById(R.id.image_category_b)
    )
    private val starImage:       ImageView = itemView.findViewById(R.id.image_star)
    private val difficultyImage: ImageView = itemView.findViewById(R.id.image_difficulty)
    private val progressStar:  ProgressView = ProgressView(itemView.findViewById(R.id.progress_star))
    private val progressLabel:   TextView  = itemView.findViewById(R.id.label_star)

    init {
        itemView.setClipped()
        itemView.setHaptic()

        iconImage.setClipped()

        // The star drawable is the same for every item, so it is set once here instead of on each
        // bind.
        progressStar.setDrawable(resources.getDrawable("@drawable/progress_star"))
    }

    fun clearIcon() {
        Glide.with(itemView)
            .clear(iconImage)
    }

    fun bind(model: AppModel, onClicked: () -> Unit) {
        titleLabel.text = model.dto.title

        // load the thumbnails with low priority
        Glide.with(itemView)
            .load(model.dto.icon)
            .priority(Priority.LOW)
            .into(iconImage)

        setCategoryImages(resources, model.categories, categoryImages)

        starImage.setImageResource(resources.getResourceId(starSmallIconPath(model.dto.starId)))
        difficultyImage.setImageResource(resources.getResourceId(difficultyIconPath(model.dto.difficulty)))

        // Example: starTotal 3 and starEarnMax 5 give the label "3/5", and fraction(3, 5) drives
        // the progress fill.
        val progressTotal = model.progress.starTotal
        val progressMax = model.dto.starEarnMax
        progressLabel.text = "$progressTotal/$progressMax"
        progressStar.setProgress(fraction(progressTotal, progressMax))

        lockImage.setExists(model.isLocked)

        // A fresh listener replaces the previous one, so a recycled holder only calls the callback
        // for its current item.
        itemView.setOnClickListener(ClickListener(onClicked))
    }

    // Forwards item clicks to the bound callback.
    private class ClickListener(private val onClicked: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            onClicked()
        }
    }

}
