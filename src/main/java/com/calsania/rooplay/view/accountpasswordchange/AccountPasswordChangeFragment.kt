/*
 * Shows a form for a new password and its repeat, and hands both strings to the view model when
 * the change button is tapped. It then reacts to the view model's three streams. The in-progress
 * stream hides the keyboard and toggles the progress bar. A success event pops this screen off the
 * navigation back stack, and a failure event shows its description in an error dialog.
 */
package com.calsania.rooplay.view.accountpasswordchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.ui.setClipped
import app.ui.setHaptic
import app.ui.hideKeyboard
import app.ui.setExists
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import net.dorlebex.rooplay.R

class AccountPasswordChangeFragment : Fragment() {

    private var isBusy = false

    private lateinit var viewModel: AccountPasswordChangeViewModel

    private lateinit var header: HeaderView
    private lateinit var progress: ProgressBar
    private lateinit var inputPasswordNew: EditText
    private lateinit var inputPasswordRepeat: EditText
    private lateinit var buttonChange: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        val view = inflater.inflate(R.layout.fragment_account_password_change, container, false)

        // The back arrow goes through the activity's back handling instead of popping the nav
        // stack directly.
        header = HeaderView(view.findViewById(R.id.toolbar))
        header.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        progress = view.findViewById(R.id.progress)
        inputPasswordNew = view.findViewById(R.id.input_password_new)
        inputPasswordRepeat = view.findViewById(R.id.input_password_repeat)

        buttonChange = view.findViewById(R.id.button_change)
        buttonChange.apply {
            this.setClipped()
            this.setHaptic()
            this.setOnClickListener { handleOnSaveClicked() }
        }

        // Refresh() sets IsCalling to false unless a call is in flight, so the observer below always
        // gets a first value and the progress bar starts hidden.
        viewModel = ViewModelProvider(this)[AccountPasswordChangeViewModel::class.java].apply {
            Refresh()

            // The observers are bound to viewLifecycleOwner, so they are removed when the view is
            // destroyed and registered again on the next onCreateView, and never stack up.
            IsCalling.observe(viewLifecycleOwner) { isCalling ->
                if (isCalling) {
                    // The keyboard is hidden for both fields, since either one may hold focus when
                    // the call starts.
                    inputPasswordNew.hideKeyboard()
                    inputPasswordRepeat.hideKeyboard()
                }
                isBusy = isCalling
                progress.setExists(isCalling)
            }
            CallSuccess.observe(viewLifecycleOwner) {
                // The screen is left only after the server reports success; validation and server
                // failures keep the user on the form.
                findNavController().popBackStack()
            }
            CallFailure.observe(viewLifecycleOwner) {
                // The dialog callback is empty, so dismissing the dialog leaves the entered text
                // in place for another try.
                this@AccountPasswordChangeFragment.showErrorDialog(it.description) { }
            }
        }


        return view
    }

    /**
     * The raw field text is passed on untrimmed. Validation and the guard against a second tap
     * while a call is running both live in the view model.
     */
    private fun handleOnSaveClicked() {
        val passwordNew = inputPasswordNew.text.toString()
        val passwordRepeat = inputPasswordRepeat.text.toString()

        viewModel.Call(
            passwordNew = passwordNew,
            passwordRepeat = passwordRepeat
        )
    }
}
