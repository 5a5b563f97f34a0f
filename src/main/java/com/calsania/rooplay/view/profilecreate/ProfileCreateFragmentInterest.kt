/*
 * Shows the interests as a wrapping, centered list and passes taps and presses of the continue
 * button to a view model shared with the parent fragment. onCreateView first wires the continue
 * button, then builds the adapter and its flexbox layout through createAdapter, then gets the view
 * model, observes its interests and asks it to load them. The adapter has to exist before the
 * observer is registered, because the observer calls setItems on it. Taps on items are passed on
 * only as interest ids, and the fragment itself stores no selection.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.view.profilecreate.interest.InterestAdapter
import net.dorlebex.rooplay.R

class ProfileCreateFragmentInterest : Fragment() {

    /**
     * Scoped to the parent fragment, so this page and the name page get the same instance when
     * they sit under the same parent.
     */
    private lateinit var _profileViewModel: ProfileCreateViewModel
    private lateinit var _interestRecycler: RecyclerView
    private lateinit var _interestAdapter: InterestAdapter
    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_create_interest, container, false)

        // ========================================================================================
        //
        // [Right side] Next button
        // ========================================================================================
        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.setClipped()
        _buttonContinue.setHaptic()

        _buttonContinue.setOnClickListener {
            handleOnContinueClicked()
        }

        // ========================================================================================
        //
        // [Left side] Texts / interests
        // ========================================================================================
        _interestRecycler = view.findViewById(R.id.layout_interest)
        // Must run before the observer below is registered, since that observer uses the lateinit
        // _interestAdapter, which throws if it is read before it is set.
        createAdapter(inflater)

        // requireParentFragment throws IllegalStateException if this fragment is not hosted inside
        // another fragment.
        _profileViewModel =
            ViewModelProvider(requireParentFragment())[ProfileCreateViewModel::class.java]

        // Tied to viewLifecycleOwner, so a recreated view gets one new observer instead of a
        // second one, and LiveData hands the latest list to it again.
        _profileViewModel.interests.observe(viewLifecycleOwner) {
            _interestAdapter.setItems(it)
        }
        // Called after observe, and again every time the view is recreated.
        _profileViewModel.loadInterests()

        return view
    }

    private fun handleOnContinueClicked() {
        _profileViewModel.continueClicked()
    }

    private fun createAdapter(inflater: LayoutInflater) {
        // ========================================================================================
        // [LEFT SIDE] Interests List
        // ========================================================================================

        val interestLayoutManager = FlexboxLayoutManager(context)
        // Flex direction, justify content, align items and wrap settings
        interestLayoutManager.setFlexWrap(FlexWrap.WRAP)
        // With ROW and WRAP, items run left to right and start a new line when the current one is
        // full.
        interestLayoutManager.setFlexDirection(FlexDirection.ROW)
        // CENTER centers each line horizontally, and FLEX_START keeps items aligned to the top of
        // their line.
        interestLayoutManager.setAlignItems(AlignItems.FLEX_START)
        interestLayoutManager.setJustifyContent(JustifyContent.CENTER)

        // The click lambda reduces the item to its id, so the view model only ever receives ids.
        _interestAdapter =
            InterestAdapter(inflater) { interest ->
                handleOnInterestClicked(interest.id)
            }

        _interestRecycler.layoutManager = interestLayoutManager
        _interestRecycler.adapter = _interestAdapter
        _interestRecycler.isNestedScrollingEnabled =
            false // Interest list will cause the scrolling on the parent
    }

    private fun handleOnInterestClicked(interestId: String) {
        _profileViewModel.onInterestClicked(interestId)
    }
}
