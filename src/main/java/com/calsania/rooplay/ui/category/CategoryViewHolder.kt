/*
 * Shows one reward category row: its icon, its title, a progress bar and a centered row of small
 * stars, one per star the category holds. Construction wires up a nested star list once, and each
 * later bind refills it. Models are then pushed into the views without keeping them.
 */
package com.calsania.rooplay.ui.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.ui.star2.StarAdapter
import com.calsania.rooplay.util.setCategoryDrawable

import app.ui.ResourceLoader
import net.dorlebex.rooplay.R

class CategoryViewHolder(inflater: LayoutInflater, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Fetched once per holder from the shared service locator and passed on every bind to style
     * the progress bar for the category id.
     */
    private val resourceProvider: ResourceLoader = ServiceLocator.getInstance().getResourceCache()

    private val iconImage = itemView.findViewById<ImageView>(R.id.image_icon)
    private val titleLabel = itemView.findViewById<TextView>(R.id.label_title)
    private val progressView = ProgressView(itemView.findViewById(R.id.progress))
    private val starRecycler = itemView.findViewById<RecyclerView>(R.id.recycler_star_progress)

    /**
     * Assigned in init through setupStarRecycler, so it is always set before any bind call.
     */
    private lateinit var starAdapter: StarAdapter

    /**
     * Kotlin runs initializers in declaration order, so starRecycler is already looked up here;
     * moving this block above the view fields would hand setupStarRecycler a null recycler.
     */
    init {
        setupStarRecycler(inflater, itemView.context)
    }

    fun bind(model: RewardCategoryModel) {
        iconImage.setImageResource(model.iconNormal)
        titleLabel.text = model.displayName

        // The range yields one small star drawable per star, so a starCount of 3 gives three
        // identical items, while 0 or a negative count gives an empty list and no stars.
        starAdapter.setItems((1..model.starCount).map { R.drawable.icon_star_2_small })
        progressView.setProgress(model.progress)

        setCategoryDrawable(progressView, resourceProvider, model.id)
        // Visibility is set again on every bind, so a reused row always ends with its progress bar
        // showing.
        progressView.view.visibility = View.VISIBLE
    }

    private fun setupStarRecycler(inflater: LayoutInflater, context: Context) {
        // Stars flow left to right, wrap onto new lines when they run out of width, sit centered
        // horizontally and line up along the bottom edge of each line.
        val starLayoutManager = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.FLEX_END)
            setJustifyContent(JustifyContent.CENTER)
        }

        starAdapter = StarAdapter(inflater)

        starRecycler.layoutManager = starLayoutManager
        starRecycler.adapter = starAdapter
    }
}
