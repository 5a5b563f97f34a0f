/*
 * Shows a tag as a single icon.
 */
package com.calsania.rooplay.home.tag

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class TagHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconView: ImageView = itemView.findViewById(R.id.image_icon)

    fun bind(model: TagModel) {
        // iconNormal is used as a drawable resource id; displayName is not shown in this row.
        iconView.setImageResource(model.iconNormal)
    }
}
