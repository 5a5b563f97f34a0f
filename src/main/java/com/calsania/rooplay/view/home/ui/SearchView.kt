/*
 * Controller for an already-inflated search bar holding an input field, a back button and a clear
 * button. Bind wires the listeners and forwards each text change to the caller. Show and Hide
 * toggle the bar's visibility and the keyboard. The clear button is shown only while the field has
 * text.
 */
package com.calsania.rooplay.view.home.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ui.hideKeyboard
import app.ui.setHaptic
import app.ui.showKeyboard
import net.dorlebex.rooplay.R

class SearchView(val view: View) {
    private val _inputSearch: EditText = view.findViewById(R.id.input_search)
    private val _backButton: ImageView = view.findViewById(R.id.back_button)
    private val _clearButton: ImageView = view.findViewById(R.id.clear_button)

    /**
     * Invoked by the back button. The default does nothing until the owner assigns a handler.
     */
    var onQuitSearch: () -> Unit =  {}

    fun Show() {
        view.visibility = View.VISIBLE

        val animation: Animation =
            AnimationUtils.loadAnimation(view.context,R.anim.tween_translate_down)
        view.startAnimation( animation )

        _inputSearch.showKeyboard()

        // Synced here because text kept from an earlier session would otherwise leave the button
        // in a stale state. INVISIBLE keeps its layout space.
        _clearButton.visibility = if (_inputSearch.text.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    fun Hide() {
        _inputSearch.hideKeyboard()

        // GONE, unlike INVISIBLE, also frees the bar's layout space.
        view.visibility = View.GONE
    }

    fun Clear() {
        // Clearing fires the TextWatcher, which hides the clear button and passes an empty string
        // to the callback.
        _inputSearch.text.clear()
    }

    /**
     * Each call adds another TextWatcher, so calling it twice delivers every change to the
     * callback twice.
     */
    fun Bind(onTextChanged: (String) -> Unit) {
        _backButton.setHaptic()
        _backButton.setOnClickListener { onQuitSearch() }

        _clearButton.setHaptic()
        _clearButton.setOnClickListener { Clear() }

        _inputSearch.setOnEditorActionListener { _: TextView, _: Int, _: KeyEvent? ->
            _inputSearch.hideKeyboard()
            // Returning true consumes every editor action, so the keyboard's default action does
            // not run after the keyboard is hidden.
            true
        }

        _inputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchInput = s.toString()

                _clearButton.visibility = if (searchInput.isEmpty()) View.INVISIBLE else View.VISIBLE

                onTextChanged( searchInput )
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
