/*
 * Shows a full-screen dialog with home and close buttons whose actions the host assigns through
 * two mutable function properties. The close button and the back key both go through cancel() to
 * onCloseClicked, which dismisses by default. The home button runs onHomeClicked, which does
 * nothing until it is assigned.
 */
package com.calsania.rooplay.dialog.game

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class GameDialog: DialogFragment() {

	private lateinit var buttonHome: ImageButton
	private lateinit var buttonClose: ImageButton

	var onHomeClicked: () -> Unit = {

	}

	/**
	 * Assigning a new handler replaces this dismiss, so the replacement must close the dialog
	 * itself if needed.
	 */
	var onCloseClicked: () -> Unit = {
		dismiss()
	}

	fun cancel() {
		onCloseClicked()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val view = inflater.inflate(R.layout.dialog_game, container, false)
		buttonHome = view.findViewById(R.id.button_home)
		buttonHome.setHaptic()
		buttonHome.setOnClickListener {
			onHomeClicked()
		}

		buttonClose = view.findViewById(R.id.button_close)
		buttonClose.setHaptic()
		buttonClose.setOnClickListener {
			cancel()
		}

		return view
	}

	/**
	 * The back key is routed to cancel() instead of the default dismissal, so it honours any
	 * replaced onCloseClicked.
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return object : Dialog(requireContext(), theme) {
			override fun onBackPressed() {
				this@GameDialog.cancel()
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
