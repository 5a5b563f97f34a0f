/*
 * Shows the home screen's profile page: the selected profile's name, the app version, a bonus
 * button, a profile-switch button and a wrapping grid of skill categories. The profile name comes
 * from the HomeViewModel shared with the parent fragment. The enabled state of both buttons and
 * the category list come from this page's own HomeViewModelProfile, which is refreshed on every
 * resume. Button clicks navigate through the parent fragment's NavController, and category taps go
 * to HomeViewModel.openGame. onCreateView builds the category adapter before it registers the
 * observer that fills it.
 */
package com.calsania.rooplay.view.home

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
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.dialogs.DialogConfirm
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.displayName
import com.calsania.rooplay.util.versionString
import com.calsania.rooplay.view.home.skill.SkillHeaderAdapter
import com.calsania.rooplay.view.home.skill.SkillHeaderViewHolder
import net.dorlebex.rooplay.R

class HomeFragmentProfile : Fragment() {

    /**
     * Read once when the fragment is constructed; only used to build the version label text.
     */
    private val _config = ServiceLocator.getInstance().getConfig()
    private val _cache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()

    private lateinit var _viewModel: HomeViewModelProfile
    private lateinit var _homeViewModel: HomeViewModel

    private lateinit var _labelProfileName: TextView

    private lateinit var _buttonBonus: Button
    private lateinit var _buttonProfileSelect: Button

    private lateinit var _labelVersion: TextView
    private lateinit var _categoryRecycler: RecyclerView
    private lateinit var _categoryAdapter: SkillHeaderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_profile, container, false)

        this._labelProfileName = view.findViewById(R.id.label_profilename)

        _categoryRecycler = view.findViewById(R.id.recycler_category)
        // Must run before the Categories observer is registered below, because that observer calls
        // setItems on the lateinit adapter created here.
        CreateCategories(inflater)

        _buttonBonus = view.findViewById(R.id.button_bonus)
        _buttonBonus.setClipped()
        _buttonBonus.setHaptic()
        _buttonBonus.setOnClickListener { HandleOnBonusClicked() }
        _buttonProfileSelect = view.findViewById(R.id.button_signout)
        _buttonProfileSelect.setClipped()
        _buttonProfileSelect.setHaptic()
        _buttonProfileSelect.setOnClickListener { HandleOnProfileSwitchClicked() }

        _labelVersion = view.findViewById(R.id.label_version)
        _labelVersion.text = versionString(_config)

        // modelview en escucha
        _homeViewModel = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
        // Scoped to the parent fragment, so this page sees the same instance as its parent;
        // requireParentFragment throws if the fragment is not nested in another fragment.
        this._homeViewModel.getProfile().observe(viewLifecycleOwner, Observer { profile ->
            this._labelProfileName.text = displayName(profile)
        })

        // Scoped to this fragment alone, unlike the shared HomeViewModel above.
        _viewModel = ViewModelProvider(this).get(HomeViewModelProfile::class.java)
        _viewModel.IsEnabledButtonBonus.observe(viewLifecycleOwner, Observer { isEnabled -> _buttonBonus.isEnabled = isEnabled })
        _viewModel.IsEnabledButtonProfile.observe(viewLifecycleOwner, Observer { isEnabled -> _buttonProfileSelect.isEnabled = isEnabled })
        // Observers are bound to viewLifecycleOwner, so they stop updating these widgets once the
        // view is destroyed.
        _viewModel.Categories.observe(viewLifecycleOwner, Observer { _categoryAdapter.setItems(it) })

        return view;
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so button states and categories are reloaded each time the page
        // comes back into view.
        _viewModel.Refresh()
        _viewModel.RefreshCategories()
    }

    private fun HandleOnBonusClicked() {
        requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentBonus)
    }

    private fun HandleOnProfileSwitchClicked() {
        // Confirming dismisses the dialog and then navigates with the parent's controller;
        // cancelling only dismisses it.
        val dialog = DialogConfirm("Switch profile?", "Yes", { dialog -> dialog.dismiss(); requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentProfileSelect) }, { dialog -> dialog.dismiss() })
        dialog.show(parentFragmentManager, "dialog-confirm")
    }

    // ----------------------------------------------------------------------------------------------------------------
    private fun CreateCategories(inflater: LayoutInflater) {
        // flex layout settings
        val manager = FlexboxLayoutManager(this.context)
        // Categories run left to right in rows, wrap onto new lines when a row is full, and pack
        // toward the start of each row.
        manager.setFlexWrap(FlexWrap.WRAP)
        manager.setFlexDirection(FlexDirection.ROW)
        manager.setAlignItems(AlignItems.FLEX_START)
        manager.setJustifyContent(JustifyContent.FLEX_START)

        // The lambda reads _homeViewModel only when a category is tapped, after onCreateView has
        // assigned it, even though it is created here first.
        _categoryAdapter = SkillHeaderAdapter(inflater) { appId -> _homeViewModel.openGame(appId) }
        _categoryRecycler.layoutManager = manager
        _categoryRecycler.adapter = _categoryAdapter
        // Stops the recycler from dispatching nested scroll events to an enclosing scrolling
        // parent.
        _categoryRecycler.isNestedScrollingEnabled = false
        _categoryRecycler.setRecyclerListener(CategoryRecycledListener)
    }

    // ----------------------------------------------------------------------------------------------------------------
    private object CategoryRecycledListener : RecyclerView.RecyclerListener {
        /**
         * Unbinds each holder as it is recycled; the cast throws if the adapter ever produces a
         * holder of another type.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as SkillHeaderViewHolder).unbind()
        }
    }
}
