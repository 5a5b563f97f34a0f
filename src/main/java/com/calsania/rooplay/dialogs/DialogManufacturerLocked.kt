/*
 * Shows a fullscreen notice whose text comes from the localization service rather than the caller,
 * and sends every way of leaving it into one cancel callback. The confirm button, the close
 * button, a tap outside the inner layout and the back key all call Cancel. Cancel passes this
 * dialog to the callback without dismissing it. The no-argument constructor lets the system
 * recreate the fragment, and onCreate then closes it.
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
import com.calsania.rooplay.di.ServiceLocator
import net.dorlebex.rooplay.R

class DialogManufacturerLocked(
    private val _onCancelClicked: (self: DialogManufacturerLocked) -> Unit
) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its callback, it closes in onCreate.
    constructor() : this({})

    /**
     * Each tap or back press calls this again, since nothing here closes the dialog or disables
     * the buttons.
     */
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
        // Set here because onCreate runs before onCreateDialog, which reads its theme from this
        // style.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_manufacturer_locked, container, false)
        // consume clicks inside the dialog so they don't reach the root view's cancel handler
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(DialogManufacturerLockedNoOpListener)

        _labelTitle = view.findViewById(R.id.label_title)
        // The text is looked up each time the view is built, so it follows the current
        // localization instead of a value passed in.
        _labelTitle.text = ServiceLocator.getInstance().getLocalization().getString(R.string.error_manufacturer_locked)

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

        // Only taps on the root outside the inner layout land here, because the inner layout's
        // no-op listener consumes its own taps.
        view.setOnClickListener {
            Cancel()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                Cancel()
            }
        }
    }

    private object DialogManufacturerLockedNoOpListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // no op
        }
    }
}
