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

/**
 * The callback is never dismissed for you; it gets this instance so the caller can dismiss it.
 */
class DialogError(
    private val _title: String,
    private val _onCancelClicked: (self: DialogError) -> Unit
) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its title and callback, it closes in
    // onCreate.
    constructor() : this("", {})

    fun Cancel() {
        _onCancelClicked(this)
    }

    private lateinit var _labelTitle: TextView
    private lateinit var _buttonConfirm: Button
    private lateinit var _buttonCancel: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callback is lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // Set before onCreateDialog, which builds the dialog with theme.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_error, container, false)
        // consume clicks inside the dialog so they don't reach the root view's cancel handler
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(DialogErrorNoOpListener)


        _labelTitle = view.findViewById(R.id.label_title)
        _labelTitle.text = _title

        // There is nothing to confirm on an error, so this button cancels like every other path.
        _buttonConfirm = view.findViewById(R.id.button_confirm)
        _buttonConfirm.setClipped()
        _buttonConfirm.setHaptic()
        _buttonConfirm.setOnClickListener {
            Cancel()
        }

        _buttonCancel = view.findViewById(R.id.button_cancel)
        _buttonCancel.setClipped()
        _buttonCancel.setHaptic()
        _buttonCancel.setOnClickListener {
            Cancel()
        }

        // Taps on the root outside layout_dialog also cancel.
        view.setOnClickListener {
            Cancel()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back reaches the callback rather than dismissing without it.
             */
            override fun onBackPressed() {
                Cancel()
            }
        }
    }

    private object DialogErrorNoOpListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // no op
        }
    }
}
