package com.calsania.rooplay.util

import androidx.fragment.app.Fragment

import com.calsania.rooplay.dialogs.DialogError
import com.calsania.rooplay.di.ServiceLocator

import net.dorlebex.rooplay.R

fun Fragment.showErrorDialog(description: String, onConfirmed: () -> Unit) {
    val safeDescription = if (!description.isEmpty()) description else ServiceLocator.getInstance().strings().getString(R.string.error_generic)

    DialogError(safeDescription) {
            it.close()

            onConfirmed()
        }
        .present(parentFragmentManager, "dialog-error")
}
