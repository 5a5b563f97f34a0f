/*
 * Extension helpers for views: underlining, finding children by ID or index, visibility, outline
 * clipping and showing or hiding the soft keyboard.
 */
package app.ui

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import app.views.get

fun Button.setUnderlined() {
    this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun ViewGroup.getChildIndexById(id: Int): Int {
    for (i in 0 until childCount) {
        // The scan covers only direct children. It returns the first child whose ID matches.
        if (get(i).id == id) return i
    }
    // -1 means no direct child has this ID.
    return -1
}

/**
 * An index outside 0 until childCount throws IndexOutOfBoundsException through get.
 */
fun ViewGroup.getChildIdByIndex(index: Int) = get(index).id

fun View.setExists(exists: Boolean) {
    // GONE frees the view's layout space, while INVISIBLE in setVisible keeps it.
    visibility = if (exists) View.VISIBLE else View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setClipped() {
    clipToOutline = true
}

// Intentionally does nothing
fun View.setHaptic() {
}

fun EditText.showKeyboard() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The view first gets focus because the keyboard is shown for the focused view. SHOW_IMPLICIT
    // marks the request as not made explicitly by the user.
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The window token identifies which window's input to close. It is null while the view is
    // detached.
    imm.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}
