package com.calsania.rooplay.dialog.apps.ui.appnew

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.newapps.ui.appnew.AppNewViewHolder
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.getCategoryTags
import com.calsania.rooplay.util.tagIconPath
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

/**
 * Rows of the new games dialog. Each row lists the skills the game teaches: those of its tags
 * that its categories include.
 */
class AppNewAdapter(
    private val inflater: LayoutInflater,
    private val onClicked: (appId: String) -> Unit
) : BaseListAdapter<AppModel, AppNewViewHolder>(inflater, R.layout.app_new) {

    private val cache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private val resourceCache = ServiceLocator.getInstance().getResourceCache()

    override fun createViewHolder(view: View): AppNewViewHolder {
        return AppNewViewHolder(inflater, view)
    }

    override fun bind(holder: AppNewViewHolder, model: AppModel) {
        holder.bind(model, getTagsLearn(model), onClicked)
    }

    private fun getTagsLearn(model: AppModel): List<TagModel> {
        val skillTagIds = cache.getCategoryTags(model.categories.map { it.id }.toSet())
        return cache.GetTagIdsByAppId(model.dto.id)
            .filter { skillTagIds.contains(it) }
            .mapNotNull { cache.GetTagById(it) }
            .map {
                TagModel(
                    it.id,
                    it.name,
                    resourceCache.getResourceId(tagIconPath(it)),
                    resourceCache.getResourceId(tagIconPath(it, true)),
                    false
                )
            }
    }
}
