/*
 * Shows one category header with its level and progress, plus a toggle that expands a nested list
 * of that category's tags. Bind stores the category id and the app callback, then resets the
 * toggle to collapsed. The toggle's listener builds the tag list from the app cache on expand and
 * clears it on collapse. The tag adapter is created once with a lambda that reads the current
 * onAppClicked field at click time, so rebinding redirects clicks without a new adapter. Tag rows
 * recycled from the nested list are unbound by a shared listener.
 */
package com.calsania.rooplay.view.home.skill

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResourceLoader
import app.ui.setExists
import app.ui.setHaptic
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.setCategoryDrawable
import com.calsania.rooplay.util.setCategoryProgress
import com.calsania.rooplay.util.setLevelText
import net.dorlebex.rooplay.R

class SkillHeaderViewHolder(
    inflater: LayoutInflater,
    poolTag: RecyclerView.RecycledViewPool,
    poolApp: RecyclerView.RecycledViewPool,
    view: View
) : RecyclerView.ViewHolder(view) {

    private val resourceCache: ResourceLoader = ServiceLocator.getInstance().getResourceCache()
    private val online = ServiceLocator.getInstance().getOnline()
    private val rpAppClient = ServiceLocator.getInstance().getOnline().rpApp
    private val rpAppCache = ServiceLocator.getInstance().getOnline().rpApp.cache

    private val imageIcon = itemView.findViewById<ImageView>(R.id.image_icon)
    private val labelTitle = itemView.findViewById<TextView>(R.id.label_title)

    private val labelLevel = itemView.findViewById<TextView>(R.id.label_level)
    private val progressLevel = ProgressView(itemView.findViewById(R.id.progress_level))

    private val toggleExpand = itemView.findViewById<ToggleButton>(R.id.toggle_expand)
    private val tagRecycler = itemView.findViewById<RecyclerView>(R.id.layout_tagheader)

    /**
     * Used until the first bind; handleExpandClicked reads it to look up the category.
     */
    private var categoryId = "1"

    private val tagAdapter: SkillTagAdapter

    // Replaced in bind; the tag rows hand their app clicks to it.
    private var onAppClicked = EmptyStringCallback

    /**
     * Orders tags by name; compareValues puts a null name, or a null tag, first.
     */
    class TagNameComparator : Comparator<RpAppTagDto> {
        override fun compare(o1: RpAppTagDto?, o2: RpAppTagDto?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    init {
        toggleExpand.setHaptic()

        toggleExpand.setOnCheckedChangeListener { _, isChecked ->
            handleExpandClicked(isChecked)
        }

        val mLayoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = RecyclerView.VERTICAL
        }
        tagAdapter = SkillTagAdapter(inflater, poolApp) { appId -> onAppClicked(appId) }

        with(tagRecycler) {
            layoutManager = mLayoutManager
            adapter = tagAdapter

            setRecycledViewPool(poolTag)
            // Every recycled view of this list is cast to SkillTagViewHolder, so the tag adapter
            // must produce only that holder type.
            setRecyclerListener(UnbindRecyclerListener)
        }
    }

    fun unbind() {
        tagAdapter.clear()
    }

    fun bind(
        categoryId: String, title: String, iconResourceId: Int,
        progress: RpUserProfileProgressAppCategoryDto,
        onAppClicked: (String) -> Unit
    ) {
        this.categoryId = categoryId
        this.onAppClicked = onAppClicked

        imageIcon.setImageResource(iconResourceId)
        labelTitle.text = title

        setLevelText(labelLevel, progress)
        setCategoryProgress(progressLevel, progress)
        setCategoryDrawable(progressLevel, resourceCache, categoryId)

        // If the toggle was checked, setting false fires the listener and clears the previous
        // category's tags; if it was already unchecked, nothing fires.
        toggleExpand.isChecked = false
    }

    fun handleExpandClicked(isChecked: Boolean) {
        tagRecycler.setExists(isChecked)

        if (isChecked) {
            // Category ids unknown to the cache fall back to the client's default category.
            val categoryDto = rpAppCache.GetCategoryById(categoryId)
                ?: rpAppClient.categoryDefault

            // Tag ids missing from the cache are dropped, and so are tags with no apps. For
            // example, ids [a, b, c], where b is not cached and c has no apps, yield just [a].
            val tags = categoryDto.tagIdsIncluded
                .mapNotNull { tagId -> rpAppCache.GetTagById(tagId) }
                .filter { rpAppCache.GetAppsByTagId(it.id).isNotEmpty() }
                .sortedWith(TagNameComparator())

            tagAdapter.setItems(tags)
        }
        else {
            tagAdapter.clear()
        }
    }

    companion object {
        /**
         * Placeholder until the first bind, so app clicks before then do nothing.
         */
        val EmptyStringCallback = { _: String -> }
    }

    object UnbindRecyclerListener : RecyclerView.RecyclerListener {

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as SkillTagViewHolder).unbind()
        }
    }

}
