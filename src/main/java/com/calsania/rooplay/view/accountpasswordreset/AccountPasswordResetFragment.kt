/*
 * Lets the user ask for a password reset by entering an email address. The reset button passes the
 * typed text to AccountPasswordResetViewModel. Three LiveData streams from that view model drive
 * the screen: the busy flag toggles the progress bar, a reset response closes the screen, and a
 * service error opens a dialog. All wiring happens in onCreateView.
 */
package com.calsania.rooplay.view.accountpasswordreset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import app.ui.hideKeyboard
import app.ui.setExists
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class AccountPasswordResetFragment : Fragment() {
    private lateinit var _header: HeaderView

    private lateinit var _buttonReset: Button
    private lateinit var _inputEmail: EditText

    private lateinit var  _progress: ProgressBar

    private lateinit var _viewModel: AccountPasswordResetViewModel
    private var _isBusy = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account_password_reset, container, false)

        _header = HeaderView(view.findViewById(R.id.toolbar))
        _header.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        _progress = view.findViewById(R.id.progress)

        _inputEmail = view.findViewById(R.id.input_email)

        _buttonReset = view.findViewById(R.id.button_reset)
        _buttonReset.setHaptic()
        _buttonReset.setOnClickListener {
            HandleOnResetClicked()
        }

        // ViewModelProvider(this) ties the view model to the fragment, not its view, so it
        // outlives view recreation; load() still runs each time the view is inflated.
        _viewModel = ViewModelProvider(this).get(AccountPasswordResetViewModel::class.java)
        _viewModel.load()
        // Observers use viewLifecycleOwner so they detach when the view is destroyed, not when the
        // fragment is.
        _viewModel.isBusy().observe(viewLifecycleOwner, Observer<Boolean> { busy ->
            if (busy) {
                // The keyboard is hidden only on entering the busy state; leaving it does not
                // reopen the keyboard.
                _inputEmail.hideKeyboard()
            }
            _isBusy = busy
            _progress.setExists(busy)
        })
        // Any response, whatever its content, closes this screen by navigating up.
        _viewModel.resetResult().observe(viewLifecycleOwner, Observer<AccountPasswordResetResponse> {
            findNavController().navigateUp()
        })
        _viewModel.errors().observe(viewLifecycleOwner, Observer<ServiceError> { error ->
            // Nothing to do once the dialog is dismissed
            showErrorDialog(error.description) {}
        })
        return view
    }

    private fun HandleOnResetClicked() {
        // The email is sent exactly as typed, with no trimming or validation here.
        val email = _inputEmail.text.toString()
        _viewModel.requestReset(email)
    }
}
