/*
 * Runs the email-and-password account creation screen and drives it from the ViewModel's observed
 * state. onCreateView wires the back, create and login controls, then calls Refresh and subscribes
 * to three streams: IsCalling toggles the progress bar and hides the keyboard, CallSuccess moves
 * to the interstitial screen, and CallFailure shows an error dialog. The observer keeps isBusy in
 * step with IsCalling, and navigateToLogin reads it.
 */
package com.calsania.rooplay.view.accountcreate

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
import app.ui.hideKeyboard
import app.ui.setClipped
import app.ui.setExists
import app.ui.setUnderlined
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import net.dorlebex.rooplay.R

class AccountCreateFragment : Fragment() {

    // Instance ...

    private lateinit var viewModel: AccountCreateViewModel
    /**
     * Holds the last IsCalling value; while it is true, navigateToLogin ignores taps.
     */
    private var isBusy = false

    // Views ...

    private lateinit var header: HeaderView

    private lateinit var progressBar: ProgressBar

    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText

    private lateinit var buttonCreateEmail: Button
    private lateinit var buttonLogin: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_create, container, false)

        header = HeaderView(view.findViewById(R.id.toolbar))
        header.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // The newsletter flag is read from the arguments but not used here.
        arguments?.getBoolean("NEWSLETTER_CHECKED")

        progressBar = view.findViewById(R.id.progress_login)

        inputEmail = view.findViewById(R.id.input_email)
        inputPassword = view.findViewById(R.id.input_password)

        buttonCreateEmail = view.findViewById(R.id.button_create_email)
        buttonCreateEmail.setClipped()
        buttonCreateEmail.setOnClickListener {
            submitCreateEmail()
        }

        buttonLogin = view.findViewById(R.id.button_account_login)
        buttonLogin.setClipped()
        buttonLogin.setUnderlined()
        buttonLogin.setOnClickListener {
            navigateToLogin()
        }

        // Scoped to this fragment, so the same ViewModel is returned across view recreations while
        // the fragment lives.
        viewModel = ViewModelProvider(this).get(AccountCreateViewModel::class.java)
        viewModel.Refresh()

        // ViewModel.observe

        viewModel.IsCalling.observe(viewLifecycleOwner, Observer { busy ->
            if (busy) {
                // hide keyboard ...
                inputEmail.hideKeyboard()
                inputPassword.hideKeyboard()
            }

            // Set before the progress bar changes, so a login tap that arrives during a call
            // already sees true.
            isBusy = busy
            progressBar.setExists(busy)
        })
        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed and
        // are registered again on the next onCreateView.
        viewModel.CallSuccess.observe(viewLifecycleOwner, Observer {
            // success !!!
            navigateToInterstitial()
        })
        viewModel.CallFailure.observe(viewLifecycleOwner, Observer { error ->
            // error !!!
            showErrorDialog(error.description) {
            }
        })

        return view
    }

    private fun navigateToLogin() {
        // For example, after IsCalling emits true, a login tap returns here without navigating
        // until false arrives.
        if (isBusy) return

        findNavController().navigate(R.id.action_fragmentAccountCreate_to_fragmentAccountLogin)
    }

    private fun submitCreateEmail() {
        // The keyboard is hidden before the text is read, so the submit tap also dismisses it.
        inputEmail.hideKeyboard()
        inputPassword.hideKeyboard()

        // The text is read exactly as typed, and this method does no checks, so empty fields are
        // passed to CreateEmail too.
        val email = inputEmail.text.toString()
        val password = inputPassword.text.toString()
        viewModel.CreateEmail(email, password)
    }

    private fun navigateToInterstitial() {
        // Reached only from the CallSuccess observer.
        findNavController().navigate(R.id.action_fragmentAccountCreate_to_fragmentInterstitial)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
