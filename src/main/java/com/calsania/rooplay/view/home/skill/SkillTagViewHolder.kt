/*
 * Holds one collapsible tag row: a title, a toggle and a body whose content SkillTagContent
 * builds. Checking the toggle shows the body and unchecking it hides the body. bind fills the body
 * while it is collapsed and then resets the toggle, so a recycled row does not keep the open state
 * of the tag it showed before.
 */
package com.calsania.rooplay.view.home.skill

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import net.dorlebex.rooplay.R
import app.ui.setExists
import app.ui.setHaptic

class SkillTagViewHolder(inflater: LayoutInflater, pool: RecyclerView.RecycledViewPool, view: View)
    : RecyclerView.ViewHolder(view) {

    private val labelTitle = view.findViewById<TextView>(R.id.label_title)
    private val toggleExpand = view.findViewById<ToggleButton>(R.id.toggle_expand)

    private val layoutTagContent = view.findViewById<ConstraintLayout>(R.id.layout_tagcontent)
    private val content = SkillTagContent(inflater, pool, layoutTagContent)

    init {
        toggleExpand.setHaptic()
        toggleExpand.setOnCheckedChangeListener { _, isChecked -> handleCheckedChanged(isChecked) }
    }

    private fun handleCheckedChanged(isChecked: Boolean) {
        setExpanded(isChecked)
    }

    private fun setExpanded(isExpanded: Boolean) {
        layoutTagContent.setExists(isExpanded)
    }

    fun unbind() {
        content.unbind()
    }

    fun setTitle(title: String) {
        labelTitle.text = title
    }

    fun bind(tagId: String, title: String, description: String, onAppClicked: (String) -> Unit) {
        this.setTitle(title)
        // The body is hidden here directly because setting isChecked to false fires no listener
        // when the toggle is already unchecked.
        layoutTagContent.visibility = View.GONE
        content.bind(tagId, description, onAppClicked)

        toggleExpand.isChecked = false
    }

    companion object
}
