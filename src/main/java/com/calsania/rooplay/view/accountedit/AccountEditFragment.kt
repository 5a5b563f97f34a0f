/*
 * Builds the account settings screen: onCreateView inflates the layout, wires each button to a
 * private handler, then gets the fragment-scoped AccountEditViewModel, refreshes it and observes
 * its subscription flag and user email. The email, password and profile buttons navigate to other
 * destinations. The subscription button opens a store page for this app's package, and sign-out
 * asks for confirmation first. Because refresh runs before the observers attach, they receive the
 * current values at once.
 */
package com.calsania.rooplay.view.accountedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.ui.openUrl
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import app.core.preferences.PreferenceStore
import com.calsania.rooplay.dialogs.DialogConfirm
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import net.dorlebex.rooplay.R

class AccountEditFragment : Fragment() {
  /**
   * Resolved from the service locator when the fragment is constructed; only the sign-out path
   * uses it, to remove stored account keys.
   */
  private val preferences: PreferenceStore = ServiceLocator.getInstance().getPreferences()
  private lateinit var viewModel: AccountEditViewModel
  private lateinit var header: HeaderView

  private lateinit var labelEmail: TextView
  private lateinit var buttonAccountEmailChange: Button
  private lateinit var buttonAccountPasswordChange: Button

  private lateinit var buttonProfiles: Button
  private lateinit var buttonManageSubscription: Button

  private lateinit var buttonAccountLogout: Button

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_account_edit, container, false)
    // The header wraps the toolbar, and its back button hands off to the activity's back handling,
    // so it acts like the system back key.
    header = HeaderView(view.findViewById(R.id.toolbar))
    header.backButton.setOnClickListener {
      requireActivity().onBackPressed()
    }

    labelEmail = view.findViewById(R.id.label_account_email)

    buttonAccountEmailChange = view.findViewById(R.id.button_account_email_change)
    // Every button gets the same setClipped and setHaptic treatment before its click listener is
    // set.
    buttonAccountEmailChange.setClipped()
    buttonAccountEmailChange.setHaptic()
    buttonAccountEmailChange.setOnClickListener {
      HandleOnEmailClicked()
    }

    buttonAccountPasswordChange = view.findViewById(R.id.button_account_password_change)
    buttonAccountPasswordChange.setClipped()
    buttonAccountPasswordChange.setHaptic()
    buttonAccountPasswordChange.setOnClickListener {
      HandleOnPasswordClicked()
    }

    buttonProfiles = view.findViewById(R.id.button_profiles)
    buttonProfiles.setClipped()
    buttonProfiles.setHaptic()
    buttonProfiles.setOnClickListener {
      HandleOnProfilesClicked()
    }

    buttonManageSubscription = view.findViewById(R.id.button_manage_subscription)
    buttonManageSubscription.setClipped()
    buttonManageSubscription.setHaptic()
    buttonManageSubscription.setOnClickListener {
      HandleOnManageClicked()
    }

    buttonAccountLogout = view.findViewById(R.id.button_account_logout)
    buttonAccountLogout.setClipped()
    buttonAccountLogout.setHaptic()
    buttonAccountLogout.setOnClickListener {
      HandleOnLogoutClicked()
    }

    // ViewModelProvider(this) scopes the view model to this fragment, so one instance outlives
    // view recreation, while refresh re-reads the services each time the view is built.
    viewModel = ViewModelProvider(this).get(
      AccountEditViewModel::class.java
    )
    viewModel.refresh()

    // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; both
    // subscription-only buttons receive the same flag through setExists.
    viewModel.getIsSubscribed().observe(viewLifecycleOwner, Observer {
      isSubscribed ->
      buttonProfiles.setExists(isSubscribed)
      buttonManageSubscription.setExists(isSubscribed)
    })
    // Fires only once userEmail holds a value, which refresh sets only for a logged-in client;
    // otherwise the label keeps its layout text.
    viewModel.getUserEmail().observe(viewLifecycleOwner, Observer {
      user ->
      labelEmail.text = user.email
    })

    return view
  }

  private fun HandleOnEmailClicked() {
    findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentAccountEmailChange)
  }

  private fun HandleOnPasswordClicked() {
    findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentAccountPasswordChange)
  }

  private fun HandleOnProfilesClicked() {
    findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentProfileSelect)
  }

  private fun HandleOnManageClicked() {
    val activity = requireActivity()
    openUrl("market://details?id=" + activity.packageName)
  }

  private fun HandleOnLogoutClicked() {
    // The first callback confirms and the second cancels; both dismiss the dialog, and only the
    // first clears the account and leaves the screen.
    DialogConfirm("Sign out of this account?", "Yes", { dialog ->
      dialog.dismiss()
      // Drop the stored account credentials before returning to the intro screen
      preferences.remove("account.UserId")
      preferences.remove("account.AccountSecret")
      preferences.remove("account.SecretSalt")
      preferences.remove("account.SessionToken")
      // Navigation to the intro screen runs only after all four account keys have been removed.
      findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentIntro)
    }, {
      it.dismiss()
    }).show(parentFragmentManager, "dialog-confirm")
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
