/*
 * Shows an error dialog from a fragment, using the generic localized error text when the
 * description is empty. Confirming dismisses the dialog and then runs the caller's callback.
 */
package com.calsania.rooplay.util

import androidx.fragment.app.Fragment

import com.calsania.rooplay.dialogs.DialogError
import com.calsania.rooplay.di.ServiceLocator

import net.dorlebex.rooplay.R

fun Fragment.showErrorDialog(description: String, onConfirmed: () -> Unit) {
    val safeDescription = if (!description.isEmpty()) description else ServiceLocator.getInstance().getLocalization().getString(R.string.error_generic)

    DialogError(safeDescription) {
            it.dismiss()

            onConfirmed()
        }
        .show(parentFragmentManager, "dialog-error")
}
