/*
 * Shows the age choices as a vertical list with a continue button. An age tap calls selectAge,
 * which rebuilds the whole list with the new selection and posts it back through ages. Continue is
 * left to the shared ViewModel. loadAges runs each time the view is created, so a rebuilt page
 * shows the stored choice again.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import com.calsania.rooplay.view.profilecreate.age.AgeAdapter
import net.dorlebex.rooplay.R

/**
 * The age page of the profile-create flow. Like its sibling pages it works only through the
 * ProfileCreateViewModel owned by the parent fragment.
 */
class ProfileCreateFragmentAge : Fragment() {

    private lateinit var _profileViewModel: ProfileCreateViewModel
    private lateinit var _ageRecycler: RecyclerView
    private lateinit var _ageAdapter: AgeAdapter
    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_create_age, container, false)

        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.setClipped()
        _buttonContinue.setHaptic()

        _buttonContinue.setOnClickListener {
            handleOnContinueClicked()
        }

        _ageRecycler = view.findViewById(R.id.layout_age)
        // Must run before the ages observer below, which writes to _ageAdapter.
        createAdapter(inflater)

        // The ViewModel is scoped to the parent fragment, so every page gets the same instance and
        // the chosen age survives moving between pages.
        _profileViewModel =
            ViewModelProvider(requireParentFragment())[ProfileCreateViewModel::class.java]

        // Each emission replaces the adapter's whole list, so the selection mark moves in one
        // step.
        _profileViewModel.ages.observe(viewLifecycleOwner) {
            _ageAdapter.setItems(it)
        }
        // Called after the observer is registered, so the list arrives through it.
        _profileViewModel.loadAges()

        return view
    }

    private fun handleOnContinueClicked() {
        // The ViewModel decides whether this moves to the next page or creates the profile.
        _profileViewModel.continueClicked()
    }

    private fun createAdapter(inflater: LayoutInflater) {
        // Clicks hand only the age id to the ViewModel.
        _ageAdapter =
            AgeAdapter(inflater) { age ->
                handleOnAgeClicked(age.id)
            }

        _ageRecycler.layoutManager = LinearLayoutManager(context)
        _ageRecycler.adapter = _ageAdapter
        // Nested scrolling is off, so this list does not take part in nested scrolling with its
        // parent.
        _ageRecycler.isNestedScrollingEnabled = false
    }

    private fun handleOnAgeClicked(ageId: String) {
        _profileViewModel.selectAge(ageId)
    }
}
