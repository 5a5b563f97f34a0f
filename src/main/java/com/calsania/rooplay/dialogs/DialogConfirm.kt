/*
 * Shows a fullscreen confirmation prompt with a caller-supplied title and button text, and reports
 * the user's choice through two callbacks that each receive the dialog. The confirm button calls
 * the confirm callback. The close button, a tap outside the inner layout and the back key all go
 * through Cancel to the cancel callback. Nothing here dismisses the dialog, so closing it is left
 * to the callbacks.
 */
package com.calsania.rooplay.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class DialogConfirm(
    private val _title: String,
    private val _buttonTitle: String,
    private val _onConfirmClicked: (self: DialogConfirm) -> Unit,
    private val _onCancelClicked: (self: DialogConfirm) -> Unit
) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its texts and callbacks, it closes
    // in onCreate.
    constructor() : this("", "", {}, {})

    /**
     * The close button, the outside tap and the back key all share this, so they reach the same
     * callback; it does not dismiss the dialog itself.
     */
    fun Cancel() {
        _onCancelClicked(this)
    }

    private lateinit var _labelTitle: TextView
    private lateinit var _buttonConfirm: Button
    private lateinit var _buttonCancel: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callbacks are lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // This runs before onCreateDialog, and the Dialog built there takes its theme from this
        // style.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        // consume clicks inside the dialog so they don't reach the root view's cancel handler
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(DialogConfirmNoOpListener)


        _labelTitle = view.findViewById(R.id.label_title)
        _labelTitle.text = _title

        _buttonConfirm = view.findViewById(R.id.button_confirm)
        _buttonConfirm.setClipped()
        _buttonConfirm.setHaptic()
        _buttonConfirm.text = _buttonTitle
        _buttonConfirm.setOnClickListener {
            // Only this button reaches the confirm callback; it passes this instance so the caller
            // can dismiss it.
            _onConfirmClicked(this)
        }

        _buttonCancel = view.findViewById(R.id.button_cancel)
        _buttonCancel.setClipped()
        _buttonCancel.setHaptic()
        _buttonCancel.setOnClickListener {
            Cancel()
        }

        view.setOnClickListener {
            Cancel()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * This replaces the default back handling, which would close the dialog, so back only
             * runs the cancel callback.
             */
            override fun onBackPressed() {
                Cancel()
            }
        }
    }

    private object DialogConfirmNoOpListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // no op
        }
    }
}
