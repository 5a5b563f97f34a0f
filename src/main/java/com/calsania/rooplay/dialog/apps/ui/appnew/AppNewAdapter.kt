/*
 * Binds each AppModel row to an AppNewViewHolder, passing the click callback and the skill tags
 * computed from the app cache on each bind.
 */
package com.calsania.rooplay.dialog.apps.ui.appnew

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.newapps.ui.appnew.AppNewViewHolder
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.getAppTagsBySkill
import com.calsania.rooplay.view.home.tag.TagModel
import com.calsania.rooplay.view.home.tag.toTagModel
import net.dorlebex.rooplay.R

/**
 * Rows of the new games dialog. Each row lists the skills the game teaches: those of its tags
 * that its categories include.
 */
class AppNewAdapter(
    private val inflater: LayoutInflater,
    private val onClicked: (appId: String) -> Unit
) : BaseListAdapter<AppModel, AppNewViewHolder>(inflater, R.layout.app_new) {

    /**
     * Read once at construction, so the adapter keeps whichever cache object rpApp held then;
     * ServiceLocator must already be set up.
     */
    private val cache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private val resourceCache = ServiceLocator.getInstance().getResourceCache()

    override fun createViewHolder(view: View): AppNewViewHolder {
        return AppNewViewHolder(inflater, view)
    }

    override fun bind(holder: AppNewViewHolder, model: AppModel) {
        holder.bind(model, getTagsLearn(model), onClicked)
    }

    /**
     * Takes the first list of the pair returned by getAppTagsBySkill and converts each entry with
     * toTagModel; this is recomputed on every bind.
     */
    private fun getTagsLearn(model: AppModel): List<TagModel> =
        cache.getAppTagsBySkill(model.dto.id).first.map { it.toTagModel(resourceCache) }
}
