/*
 * Holds one category row and writes a TagModel's displayName into its title label.
 */
package com.calsania.rooplay.home.category

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder, so bind does no view search.
     */
    private val titleLabel: TextView = itemView.findViewById(R.id.label_title)

    fun bind(model: TagModel) {
        titleLabel.text = model.displayName
    }
}
