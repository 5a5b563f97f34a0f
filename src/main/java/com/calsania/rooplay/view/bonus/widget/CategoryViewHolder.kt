/*
 * Drives one category tile: the image, level label and progress views are looked up once at
 * construction, and bind then fills them for a category id. The category's name from the app cache
 * selects the icon, and the id selects the progress bar's drawable. playAnimation scales the tile
 * up when a drag enters it and down when the drag exits or ends.
 */
package com.calsania.rooplay.view.bonus.widget

import android.view.DragEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.ui.ResourceLoader
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.categoryNameIconPath
import com.calsania.rooplay.util.setCategoryDrawable
import net.dorlebex.rooplay.R

class CategoryViewHolder(val view: View) {
    private val resourceLoader: ResourceLoader = ServiceLocator.getInstance().getResourceCache()
    private val cache: RpAppCache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private val categoryImage: ImageView = view.findViewById(R.id.image_category)
    private val levelLabel: TextView
    private val xpProgress: ProgressView
    /**
     * Set only in bind, so calling getCategoryId before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var categoryId: String

    fun getCategoryId(): String {
        return categoryId
    }

    fun bind(categoryId: String, progress: Float, level: Int) {
        // An id missing from the cache throws before any field or view changes, so the holder
        // keeps its previous binding.
        val cat = cache.GetCategoryById(categoryId) ?: throw NullPointerException()
        this.categoryId = categoryId
        categoryImage.setImageResource(resourceLoader.getResourceId(
            categoryNameIconPath(cat.name)
        ))
        xpProgress.setProgress(progress)
        setCategoryDrawable(xpProgress, resourceLoader, categoryId)
        // The level is inserted as-is, so level 3 shows "Level 3".
        levelLabel.text = "Level $level"
    }

    /**
     * step is matched against DragEvent action constants. Any other action, such as ACTION_DROP or
     * ACTION_DRAG_STARTED, starts no animation.
     */
    fun playAnimation(step: Int) {
        when (step) {
            DragEvent.ACTION_DRAG_ENDED -> {
                view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.tween_scale_down))
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.tween_scale_up))
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.tween_scale_down))
            }
        }
    }

    /**
     * This runs after the property initializers above, so categoryImage is already found when
     * these two fields are assigned.
     */
    init {
        levelLabel = view.findViewById(R.id.label_level)
        xpProgress = ProgressView(view.findViewById(R.id.progress_xp))
    }
}
