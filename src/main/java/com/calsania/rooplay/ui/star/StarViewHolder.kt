/*
 * Holds one star icon view, setting its drawable from starIconResource for the given id each time
 * it is bound.
 */
package com.calsania.rooplay.ui.star

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.util.starIconResource
import net.dorlebex.rooplay.R

class StarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	private val icon = view.findViewById<ImageView>(R.id.image_icon)

	fun bindStar(starId: String) {

		icon.setImageResource(starIconResource(starId))
	}

}
