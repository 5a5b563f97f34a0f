/*
 * Adapts a list of AppModel games to app_skill rows. BaseListAdapter inflates the layout,
 * createViewHolder wraps each view in an AppSkillViewHolder, and bind gives the holder its model
 * and a click callback.
 */
package com.calsania.rooplay.ui.appskill

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.appskill.AppSkillViewHolder
import com.calsania.rooplay.ui.app.AppModel
import net.dorlebex.rooplay.R

/**
 * onClicked receives the AppModel of the tapped game image.
 */
class AppSkillAdapter(inflater: LayoutInflater, private val onClicked: (AppModel) -> Unit)
    : BaseListAdapter<AppModel, AppSkillViewHolder>(inflater, R.layout.app_skill) {

    override fun createViewHolder(view: View): AppSkillViewHolder {
        return AppSkillViewHolder(view)
    }

    override fun bind(holder: AppSkillViewHolder, model: AppModel) {
        // The lambda captures this bind's model, so a recycled holder reports the game it shows
        // now.
        holder.bind(model) {
            onClicked(model)
        }
    }
}
