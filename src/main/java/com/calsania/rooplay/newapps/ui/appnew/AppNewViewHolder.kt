/*
 * Shows one app as a list row with its icon, title, two category slots, lock marker and a nested
 * vertical list of tags, and it reports clicks with the app's id. The nested list is set up once
 * in the constructor, so bind only swaps in data, and unbind clears the icon before the row is
 * reused.
 */
package com.calsania.rooplay.newapps.ui.appnew

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.home.category.CategoryAdapter
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.setCategoryImages
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class AppNewViewHolder(
    inflater: LayoutInflater,
    view: View,
) : RecyclerView.ViewHolder(view) {

    private val resourceCache = ServiceLocator.getInstance().getResourceCache()

    private val imageIcon = view.findViewById<ImageView>(R.id.image_icon)
    private val lockImage = view.findViewById<ImageView>(R.id.image_lock)
    private val titleLabel = view.findViewById<TextView>(R.id.label_title)
    private val categoryImages = listOf(
        view.findViewById<ImageView>(R.id.image_category_a),
        view.findViewById<ImageView>(R.id.image_category_b),
    )
    private val tagLearnRecycler = view.findViewById<RecyclerView>(R.id.recycler_tag_learn)
    /**
     * Each holder has one adapter, and bind replaces only its items.
     */
    private val tagLearnAdapter = CategoryAdapter(inflater)

    init {
        view.setHaptic()
        imageIcon.setClipped()

        // This runs after the property initializers above, so the recycler and adapter already
        // exist.
        createTagsLearn()
    }

    private fun createTagsLearn() {
        val manager = LinearLayoutManager(itemView.context)
        manager.orientation = LinearLayoutManager.VERTICAL

        tagLearnRecycler.layoutManager = manager
        tagLearnRecycler.adapter = tagLearnAdapter
    }

    fun unbind() {
        // Cancels any pending icon load and releases its image, so a recycled row cannot show or
        // receive the previous app's icon.
        Glide.with(itemView).clear(imageIcon)
    }

    fun bind(
        model: AppModel,
        tags: List<TagModel>,
        onClicked: (appId: String) -> Unit,
    ) {
        titleLabel.text = model.dto.title
        Glide.with(itemView).load(model.dto.icon).into(imageIcon)
        setCategoryImages(resourceCache, model.categories, categoryImages)
        lockImage.setExists(model.isLocked)

        tagLearnAdapter.setItems(tags)

        // The listener is replaced on every bind, so a click reports the id of the app shown now
        // and not one from an earlier bind.
        itemView.setOnClickListener {
            onClicked(model.dto.id)
        }
    }
}
