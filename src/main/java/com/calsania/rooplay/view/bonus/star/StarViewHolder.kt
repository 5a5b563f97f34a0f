/*
 * Shows one star icon in a RecyclerView row: bindStar records the id and loads the drawable that
 * the shared resource cache resolves for that star's icon path.
 */
package com.calsania.rooplay.view.bonus.star

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setVisible
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.starIconPath
import net.dorlebex.rooplay.R

class StarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconView: ImageView = view.findViewById(R.id.image_icon)

    private val resourceCache = ServiceLocator.getInstance().getResourceCache()
    /**
     * Set only by bindStar, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var starId: String
        private set

    fun bindStar(starId: String) {
        this.starId = starId

        iconView.setImageResource(resourceCache.getResourceId(starIconPath(starId)))
    }

    fun setItemEnabled(enabled: Boolean) {
        itemView.setVisible(enabled)
    }
}
