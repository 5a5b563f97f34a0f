/*
 * Adapts category rows into expandable skill headers. Each bind looks up that category's progress
 * through the user client by id, then passes it to a SkillHeaderViewHolder with the title, the
 * normal icon and the app click callback. Two view pools are shared by every holder this adapter
 * creates.
 */
package com.calsania.rooplay.view.home.skill

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.view.home.category.CategoryModel
import net.dorlebex.rooplay.R

class SkillHeaderAdapter(
    _inflater: LayoutInflater,
    private val _onAppClicked: (String) -> Unit
) : BaseListAdapter<CategoryModel, SkillHeaderViewHolder>(
    _inflater, R.layout.profile_skill_header
) {

    private val inflater = _inflater

    private val onAppClicked = _onAppClicked

    private val serviceLocator = ServiceLocator.getInstance()

    private val userClient = serviceLocator.getOnline().rpUser

    /**
     * tagPool backs each header's tag recycler, and appPool is handed to each tag adapter for its
     * app rows.
     */
    private val tagPool = RecyclerView.RecycledViewPool()
    private val appPool = RecyclerView.RecycledViewPool()

    override fun createViewHolder(view: View) =
        SkillHeaderViewHolder(inflater, tagPool, appPool, view)

    override fun bind(holder: SkillHeaderViewHolder, model: CategoryModel) {
        val categoryDto = userClient.GetCategoryProgressById(model.id)

        holder.bind(model.id, model.displayName, model.iconNormal, categoryDto, onAppClicked)
    }

}
