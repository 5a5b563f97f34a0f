/*
 * Turns a list of tag DTOs into collapsible rows. Each holder gets the shared inflater and view
 * pool, and binding passes the tag's id, name and description, plus the one click callback, to
 * that row.
 */
package com.calsania.rooplay.view.home.skill

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

class SkillTagAdapter(
    private val _inflater: LayoutInflater,
    private val _pool: RecyclerView.RecycledViewPool,
    private val _onAppClicked: (String) -> Unit) : BaseListAdapter<RpAppTagDto, SkillTagViewHolder>(_inflater, R.layout.profile_skill_tag_header) {

    override fun createViewHolder(view: View): SkillTagViewHolder {
        // Every holder gets the same pool, so the nested app lists of all rows draw tile views
        // from one pool.
        return SkillTagViewHolder(_inflater, _pool, view)
    }

    override fun bind(holder: SkillTagViewHolder, model: RpAppTagDto) {
        holder.bind(model.id, model.name, model.description, _onAppClicked)
    }

}
