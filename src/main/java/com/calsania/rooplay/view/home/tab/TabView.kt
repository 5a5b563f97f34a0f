/*
 * Wraps one inflated tab view and keeps its icon pair and selection flag, so the selected look can
 * be redrawn at any time. bind stores the icons, background and click handler, then reapplies the
 * stored selection. setSelected swaps the icon, and shows the background and title only while the
 * tab is selected.
 */
package com.calsania.rooplay.view.home.tab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class TabView(
    private val view: View,
) {
    private val _imageBackground = view.findViewById<ImageView>(R.id.image_background)
    private val _imageIcon = view.findViewById<ImageView>(R.id.image_icon)
    private val _labelTitle = view.findViewById<TextView>(R.id.label_title)
    /**
     * Kept across bind calls, so rebinding a tab keeps its current selection.
     */
    private var _isSelected = false
    private var _iconSelected = 0
    private var _iconNormal = 0

    init {
        view.setClipped()
        view.setHaptic()
        _imageIcon.setClipped()
    }

    fun setTitle(title: String) {
        _labelTitle.text = title
    }

    fun bind(title: String, iconNormal: Int, iconSelected: Int, backgroundResourceId: Int, onClicked: () -> Unit) {
        this._iconNormal = iconNormal
        this._iconSelected = iconSelected
        _imageBackground.setBackgroundResource(backgroundResourceId)
        setTitle(title)
        view.setOnClickListener(TabClickListener(onClicked))
        // Reapplies the stored selection so the new icons appear at once; if setSelected was never
        // called, this draws the unselected state.
        setSelected(this._isSelected)
    }

    fun setSelected(isSelected: Boolean) {
        this._isSelected = isSelected
        if (this._isSelected) {
            _imageIcon.setImageResource(_iconSelected)
            _imageBackground.visibility = View.VISIBLE
            // A selected tab with an empty title hides the label instead of leaving an empty label
            // in the layout.
            _labelTitle.visibility = if (_labelTitle.text.isEmpty()) View.GONE else View.VISIBLE
        } else {
            _imageIcon.setImageResource(_iconNormal)
            _imageBackground.visibility = View.GONE
            _labelTitle.visibility = View.GONE
        }
    }

    private class TabClickListener(private val onClicked: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            onClicked()
        }
    }

    companion object
}
