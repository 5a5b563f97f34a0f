/*
 * Shows the account's current email address and lets the user submit a new one. The fragment binds
 * its views, hands the typed text to AccountEmailChangeViewModel and reacts to that model's
 * LiveData: isCalling drives the progress bar and keyboard, callSuccess navigates back, and
 * callFailure opens an error dialog. ProfileViewModel separately supplies the current address
 * after its refresh. All observers are bound to viewLifecycleOwner, so they are removed when the
 * view is destroyed.
 */
package com.calsania.rooplay.view.accountemailchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.ui.hideKeyboard
import app.ui.setClipped
import app.ui.setHaptic
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import com.calsania.rooplay.viewmodel.ProfileViewModel
import net.dorlebex.rooplay.R

class AccountEmailChangeFragment : Fragment() {

    private var isBusy = false
    private lateinit var header: HeaderView
    private lateinit var progress: ProgressBar
    private lateinit var labelEmailCurrent: TextView
    private lateinit var inputEmailNew: EditText
    private lateinit var buttonSave: Button
    private lateinit var accountViewModel: ProfileViewModel
    private lateinit var viewModel: AccountEmailChangeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view to the container itself.
        val view = inflater.inflate(R.layout.fragment_account_email_change, container, false)
        header = HeaderView(view.findViewById(R.id.toolbar))
        header.backButton.setOnClickListener { requireActivity().onBackPressed() }
        progress = view.findViewById(R.id.progress)
        // This TextView only displays the current address, which the ProfileViewModel observer
        // below fills in.
        labelEmailCurrent = view.findViewById(R.id.input_email_current)
        inputEmailNew = view.findViewById(R.id.input_email_new)
        buttonSave = view.findViewById(R.id.button_save)
        buttonSave.setClipped()
        buttonSave.setHaptic()
        buttonSave.setOnClickListener { handleOnSaveClicked() }

        // Initialize VM
        accountViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        // LiveData hands its latest value to an observer when it subscribes, so it does not matter
        // whether the refresh finishes before or after the observer is registered.
        accountViewModel.refresh()
        // Each user model emitted replaces the label text with that model's email.
        accountViewModel.getUserModel().observe(viewLifecycleOwner, Observer {
            labelEmailCurrent.text = it.email
        })

        // ViewModelProvider(this) scopes the model to this fragment, so the model survives view
        // recreation and an in-flight save keeps isCalling true.
        viewModel = ViewModelProvider(this).get(AccountEmailChangeViewModel::class.java)
        // refresh() sets isCalling to false unless a save is in flight, so the progress bar starts
        // hidden and a save is accepted.
        viewModel.refresh()

        viewModel.isCalling.observe(viewLifecycleOwner, Observer { isCalling ->
            if (isCalling) inputEmailNew.hideKeyboard()
            progress.visibility = if (isCalling) View.VISIBLE else View.GONE
            isBusy = isCalling
        })

        // callSuccess is a SingleLiveEvent, so each success triggers navigation once and is not
        // replayed to a recreated view.
        viewModel.callSuccess.observe(viewLifecycleOwner, Observer {
            // Return to menu
            findNavController().navigateUp()
        })

        viewModel.callFailure.observe(viewLifecycleOwner, Observer { failure ->
            // Open dialog about error
            showErrorDialog(failure.description) {
                // Do nothing
            }
        })

        return view
    }

    /**
     * The raw text is forwarded unchanged, because trimming, lowercasing and validation are done
     * in changeEmail.
     */
    private fun handleOnSaveClicked() {
        val email = inputEmailNew.text.toString()
        viewModel.changeEmail(email)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
