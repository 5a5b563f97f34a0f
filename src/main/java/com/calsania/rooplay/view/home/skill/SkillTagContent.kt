/*
 * Fills the body of one tag: a description label and a wrapped, centred grid of app tiles. bind
 * looks up the tag's apps in the app cache and turns each one into an AppModel with its
 * categories, the user's progress and its lock state. It then hands that list to the tile adapter,
 * and unbind clears the adapter. Tile clicks go through a callback field that bind replaces, so
 * the adapter built once in the constructor always calls the latest callback.
 */
package com.calsania.rooplay.view.home.skill

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.rooplay.ui.appskill.AppSkillAdapter
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.app.AppModel
import net.dorlebex.rooplay.R
import app.ui.setExists

class SkillTagContent(inflater: LayoutInflater, pool: RecyclerView.RecycledViewPool, val view: View) {

    private val online = ServiceLocator.getInstance().getOnline()
    private val rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val cache = ServiceLocator.getInstance().getOnline().rpApp.cache

    private val labelDescription = view.findViewById<TextView>(R.id.label_description)
    private val recyclerContent = view.findViewById<RecyclerView>(R.id.recycler_content)
    // Replaced in bind; a tile click hands the app id to it.
    private var onAppClicked: (String) -> Unit = {}
    private val adapterContent = AppSkillAdapter(inflater) { onAppClicked(it.dto.id) }

    init {
        val manager = FlexboxLayoutManager(view.context)
        // Flexbox layout options
        with(manager) {
            setFlexWrap(FlexWrap.WRAP)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.FLEX_START)
            setJustifyContent(JustifyContent.CENTER)
        }
        with(recyclerContent) {
            layoutManager = manager
            adapter = adapterContent
            // Nested scrolling is off so this inner grid does not take part in the scrolling of
            // the list that holds it.
            isNestedScrollingEnabled = false
            // The pool comes from outside so tiles can be reused across the grids of different tag
            // rows.
            setRecycledViewPool(pool)
        }
    }

    fun bind(tagId: String, description: String, onAppClicked: (String) -> Unit) {
        this.onAppClicked = onAppClicked
        labelDescription.text = description
        // With an empty description, setExists gets false, so the label is not shown blank.
        labelDescription.setExists(description.isNotEmpty())

        adapterContent.setItems(
            getApps(tagId)
        )
    }

    fun unbind() {
        adapterContent.clear()
    }

    fun getApps(tagId: String): List<AppModel> {
        // Each app then costs three more lookups in toAppModel, and these run again on every bind.
        return cache.GetAppsByTagId(tagId).map {
            toAppModel(it)
        }
    }

    private fun toAppModel(app: RpAppDto): AppModel {
        return AppModel(
            dto = app,
            categories = cache.GetCategoriesByAppId(app.id),
            progress = rpUser.GetAppProgressById(app.id),
            isLocked = online.IsAppLocked(app.id)
        )
    }

    companion object
}
