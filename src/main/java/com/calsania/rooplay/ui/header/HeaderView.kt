/*
 * Looks up the back button and title label once, at construction, and lets a screen show, hide or
 * retitle them. backButton stays public, so the screen sets its own click handler on it.
 */
package com.calsania.rooplay.ui.header

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.ui.setVisible
import net.dorlebex.rooplay.R

/**
 * Wraps the included view_header toolbar of a screen.
 */
class HeaderView(val view: View) {
    val backButton: ImageButton = view.findViewById(R.id.header_button_back)
    private val titleLabel: TextView = view.findViewById(R.id.header_label_title)

    /**
     * A hidden back button keeps its space, so the title does not move.
     */
    fun setBackButtonVisible(visible: Boolean) {
        backButton.setVisible(visible)
    }

    fun setTitle(title: String) {
        titleLabel.text = title
    }
}
