/*
 * Turns a list of AppModel items into AppView holders inflated from the app_grid layout. When a
 * grid cell is tapped, the constructor callback receives the model of the item that was tapped.
 */
package com.calsania.rooplay.ui.app

import android.view.LayoutInflater
import android.view.View
import e.d.b.adapter.BaseListAdapter
import com.calsania.rooplay.di.ServiceLocator
import net.dorlebex.rooplay.R

class AppAdapter(inflater: LayoutInflater, private val _callbackClicked: (AppModel) -> Unit)
    : BaseListAdapter<AppModel, AppView>(inflater, R.layout.app_grid) {

    init {
        // look up the online manager, the user client and the app cache
        ServiceLocator.getInstance().getOnline()
        ServiceLocator.getInstance().getOnline().rpUser
        ServiceLocator.getInstance().getOnline().rpApp.cache
    }

    override fun createViewHolder(view: View): AppView {
        return AppView(view)
    }

    /**
     * The holder's click action takes no arguments, so it is wrapped here to pass this bind's
     * model to the callback.
     */
    override fun bind(holder: AppView, model: AppModel) {
        holder.bind(model) {
            _callbackClicked(model)
        }
    }

}
