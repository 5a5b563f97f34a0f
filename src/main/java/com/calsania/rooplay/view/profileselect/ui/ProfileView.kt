/*
 * Holds one profile button's avatar image and name label, looked up once at construction; Bind
 * fills them from a ProfileModel.
 */
package com.calsania.rooplay.view.profileselect.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class ProfileView(view: View): RecyclerView.ViewHolder(view) {
    private val _imageAvatar: ImageView = view.findViewById(R.id.image_avatar)
    private val _labelName: TextView = view.findViewById(R.id.label_name)

    init {
        itemView.setClipped()
        itemView.setHaptic()
        _imageAvatar.setClipped()
    }

    fun Bind(model: ProfileModel, onClicked: (profileId: String) -> Unit) {
        _imageAvatar.setImageResource(model.icon)
        _labelName.text = model.name
        // The listener is replaced on every bind, so a recycled row reports the id of the model it
        // now shows.
        itemView.setOnClickListener{ onClicked(model.id) }
    }
}
