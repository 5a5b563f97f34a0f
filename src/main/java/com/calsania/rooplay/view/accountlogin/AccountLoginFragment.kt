/*
 * Drives the account login screen: it inflates the layout, wires the header and three buttons, and
 * prefills the e-mail field from stored preferences. Clicking login hands the typed credentials to
 * AccountLoginViewModel. The fragment then reacts to the model's three observed streams. IsCalling
 * sets the busy flag and the progress bar, and that flag blocks the password-reset and
 * create-account navigation. CallSuccess picks the next screen from subscription and profile
 * state, and CallFailure shows an error dialog.
 */
package com.calsania.rooplay.view.accountlogin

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
import app.ui.setHaptic
import app.ui.setUnderlined
import app.analytics.EventTracker
import app.core.preferences.PreferenceStore
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import e.d.config.ConfigProvider
import e.d.contracts.Marker
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import net.dorlebex.rooplay.R

class AccountLoginFragment: Fragment () {

    private lateinit var _header: HeaderView
    private lateinit var _progress: ProgressBar

    private lateinit var _inputEmail: EditText
    private lateinit var _inputPassword: EditText

    private lateinit var _buttonLoginEmail: Button
    private lateinit var _buttonPassword: Button
    private lateinit var _buttonCreate: Button

    private lateinit var _viewModel: AccountLoginViewModel

    /**
     * Mirrors the latest IsCalling value, so the reset and create handlers ignore clicks while a
     * call is in progress.
     */
    private var _isBusy = false

    /**
     * These dependencies are fetched from ServiceLocator when the fragment object is constructed,
     * before any view exists.
     */
    private val _analytics: EventTracker = ServiceLocator.getInstance().analytics()
    private val _preferences: PreferenceStore = ServiceLocator.getInstance().getPreferences()
    private val _billing: Marker = ServiceLocator.getInstance().getBilling()
    private val _config: ConfigProvider = ServiceLocator.getInstance().getConfig()
    private val _client: IClientManager = ServiceLocator.getInstance().getClient()

    private val _rpUser: RpUserClient = ServiceLocator.getInstance().getOnline().rpUser
    private val _rpSubscription: RpSubscriptionClient = ServiceLocator.getInstance().getOnline().rpSubscription

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_login, container, false)

        _header = HeaderView(view.findViewById(R.id.toolbar))
        _header.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        _progress = view.findViewById(R.id.progress_login)

        _inputEmail = view.findViewById(R.id.input_email)
        _inputPassword = view.findViewById(R.id.input_password)

        _buttonLoginEmail = view.findViewById(R.id.button_login_email)
        _buttonLoginEmail.setClipped()
        _buttonLoginEmail.setHaptic()
        _buttonLoginEmail.setOnClickListener {
            HandleOnLoginEmailClicked()
        }

        _buttonPassword = view.findViewById(R.id.button_account_password_forgot)
        _buttonPassword.setClipped()
        _buttonPassword.setHaptic()
        _buttonPassword.setUnderlined()
        _buttonPassword.setOnClickListener {
            HandleOnAccountPasswordResetClicked()
        }

        _buttonCreate = view.findViewById(R.id.button_account_create)
        _buttonCreate.setClipped()
        _buttonCreate.setHaptic()
        _buttonCreate.setUnderlined()
        _buttonCreate.setOnClickListener {
            HandleOnCreateAccountClicked()
        }

        // Prefill the last used e-mail address
        val savedUserName: String = ServiceLocator.getInstance().getPreferences().getString(
            "account.Email", ""
        )

        // When no address is stored, the lookup falls back to its empty default, so the field
        // keeps its layout content and focus is not moved.
        if( savedUserName.isNotEmpty() ) {
            _inputEmail.setText(savedUserName)
            _inputPassword.requestFocus()
        }

        // ViewModelProvider(this) scopes the model to the fragment rather than its view, so it
        // outlives view recreation; Refresh still runs on each onCreateView.
        _viewModel = ViewModelProvider(this).get(AccountLoginViewModel::class.java)
        _viewModel.Refresh()

        // Observers bind to viewLifecycleOwner, so they are dropped when the view is destroyed and
        // re-added without stacking on the next onCreateView.
        _viewModel.IsCalling.observe(viewLifecycleOwner, Observer { s ->
            if( s ) {
                // When a call starts, the keyboard is dismissed from both fields so the progress
                // bar is not hidden.
                _inputEmail.hideKeyboard()
                _inputPassword.hideKeyboard()
            }

            _isBusy = s
            _progress.setExists(s)
        })

        _viewModel.CallSuccess.observe(viewLifecycleOwner, Observer {
            HandleOnLoginSuccess()
        })

        // Shows the failure's description; the dialog's callback is empty, so dismissing it only
        // returns to the form.
        _viewModel.CallFailure.observe(viewLifecycleOwner, Observer { s ->
            showErrorDialog(s.description) {}
        })

        return view
    }

    /**
     * Only delegates to the base class; the view fields are reassigned on the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun HandleOnAccountPasswordResetClicked() {
        if(_isBusy)
            return

        findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentAccountPasswordReset)
    }

    private fun HandleOnCreateAccountClicked() {
        if(_isBusy)
            return

        findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentAccountCreateAgreement)
    }

    /**
     * Text is sent exactly as typed, with no trimming or empty check here; any validation happens
     * in the view model.
     */
    private fun HandleOnLoginEmailClicked() {
        _inputEmail.hideKeyboard()
        _inputPassword.hideKeyboard()

        val username = _inputEmail.text.toString()
        val password = _inputPassword.text.toString()
        _viewModel.LoginEmail(username, password)
    }

    /**
     * Routing example: subscribed with a profile selected goes to home, subscribed without one
     * goes to profile selection, and not subscribed goes to the interstitial whatever the profile
     * state.
     */
    private fun HandleOnLoginSuccess() {
        if( _rpSubscription.isSubscribed ) {
            if( _rpUser.isProfileSelected )
                findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentHome)
            else
                findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentProfileSelect)
        }
        else {
            findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentInterstitial)
        }
    }
}
