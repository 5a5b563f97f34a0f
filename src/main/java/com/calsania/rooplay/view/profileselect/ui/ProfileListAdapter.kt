/*
 * Adapts ProfileModel items to ProfileView holders, passing every holder the same click callback
 * at bind time, which receives the clicked profile's id.
 */
package com.calsania.rooplay.view.profileselect.ui

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import net.dorlebex.rooplay.R

class ProfileListAdapter(inflater: LayoutInflater, private val _callbackClicked:(String) -> Unit): BaseListAdapter<ProfileModel, ProfileView>(inflater, R.layout.view_profile_button) {
    override fun createViewHolder(view: View): ProfileView {
        return ProfileView(view)
    }

    override fun bind(holder: ProfileView, model: ProfileModel) {
        holder.Bind(model, _callbackClicked)
    }
}
