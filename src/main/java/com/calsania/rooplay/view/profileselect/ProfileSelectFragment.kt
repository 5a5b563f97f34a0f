/*
 * Shows the account's user profiles in a vertical list and lets the user pick one or start
 * creating a new one. The ViewModel supplies the profiles, a busy flag, and success and failure
 * events, and the fragment observes them against the view lifecycle. List taps go to
 * SelectProfile. A successful selection navigates home, a failure shows an error dialog, and each
 * resume calls Refresh to reload the list. While a call is in flight, isBusy blocks the create
 * button.
 */
package com.calsania.rooplay.view.profileselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import com.calsania.rooplay.view.profileselect.ui.ProfileListAdapter
import net.dorlebex.rooplay.R

class ProfileSelectFragment : Fragment() {
    /**
     * Subscription state from the online service, read at tap time to decide whether profile
     * creation is allowed.
     */
    private val rpSubscription = ServiceLocator.getInstance().getOnline().rpSubscription

    /*
    PROPERTIES
    */

    private var isBusy: Boolean = false

    private lateinit var viewModel: ProfileSelectViewModel

    private lateinit var progressSelecting: ProgressBar

    private lateinit var header: HeaderView
    private lateinit var labelSubtitle: TextView
    private lateinit var profileAdapter: ProfileListAdapter
    private lateinit var profileRecycler: RecyclerView
    private lateinit var buttonCreate: Button

    /*
    LIFECYCLE
    */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // INFLATE

        val layout = inflater.inflate(R.layout.fragment_profile_select, container, false)

        // BIND

        progressSelecting = layout.findViewById(R.id.progress_selecting)

        header = HeaderView(layout.findViewById(R.id.toolbar))
        header.setBackButtonVisible(false)

        val labelTitle: TextView = layout.findViewById(R.id.label_title)

        labelSubtitle = layout.findViewById(R.id.label_subtitle)
        profileRecycler = layout.findViewById(R.id.layout_profile)
        buttonCreate = layout.findViewById(R.id.button_add)

        // SETUP

        buttonCreate.setClipped()
        buttonCreate.setHaptic()

        buttonCreate.setOnClickListener { handleProfileCreateClicked() }

        // Must run before the observers below, because the Profiles observer writes to the
        // lateinit profileAdapter that this call creates.
        setupProfileRecycler(inflater)

        // VIEW MODEL

        viewModel = ViewModelProvider(this).get(ProfileSelectViewModel::class.java)

        // isBusy mirrors IsCalling so click handlers can ignore taps while a selection call runs.
        viewModel.IsCalling.observe(viewLifecycleOwner, Observer { isCalling ->
            isBusy = isCalling
            progressSelecting.setExists(isCalling)
        })

        viewModel.CallSuccess.observe(viewLifecycleOwner, Observer {
            handleProfileSelectSuccess()
        })

        // A failed selection keeps this screen; the dialog only reports it.
        viewModel.CallFailure.observe(viewLifecycleOwner, Observer {
            showErrorDialog(it.description) {}
        })

        // An empty list shows the subtitle and hides the recycler, and any profiles reverse this.
        viewModel.Profiles.observe(viewLifecycleOwner, Observer { profiles ->
            labelSubtitle.setExists(profiles.isEmpty())
            profileRecycler.setExists(!profiles.isEmpty())

            profileAdapter.setItems(profiles)
        })

        // RETURN

        return layout
    }

    /**
     * Refresh runs on every resume, so the list reloads after returning from another screen, such
     * as profile creation.
     */
    override fun onResume() {
        super.onResume()

        // REFRESH

        viewModel.Refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
    HANDLERS
    */

    private fun handleProfileCreateClicked() {
        // Ignore taps while a selection call is in flight.
        if (isBusy) return

        // Non-subscribers get an error dialog and stay on this screen, and only subscribers reach
        // the create screen.
        if (!rpSubscription.isSubscribed) {
            showErrorDialog("Must be a subscriber to create user profiles.") {

            }

            return
        }

        findNavController().navigate(R.id.action_fragmentProfileSelect_to_fragmentProfileCreate)
    }

    private fun handleProfileSelectSuccess() {
        findNavController().navigate(R.id.action_fragmentProfileSelect_to_fragmentHome)
    }

    /*
    HELPERS
    */

    private fun setupProfileRecycler(inflater: LayoutInflater) {
        val layoutMan = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        // Row taps go straight to SelectProfile, and its outcome comes back through CallSuccess or
        // CallFailure.
        profileAdapter =
            ProfileListAdapter(inflater) { model ->

                viewModel.SelectProfile(model)

            }

        profileRecycler.setLayoutManager(layoutMan)
        profileRecycler.setAdapter(profileAdapter)
        profileRecycler.setNestedScrollingEnabled(true)
    }
}
