/*
 * Builds a home screen with three wrapping lists (categories, tags and apps), each filled from
 * LiveData on a view model scoped to this fragment. Category and tag taps go back to that view
 * model as selections. Search queries arrive from a view model shared with the parent fragment and
 * are forwarded as searches. App taps are sent to the shared view model to open a game, and an
 * empty app list shows a no-games label.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.ui.app.AppAdapter
import com.calsania.rooplay.ui.app.AppView
import com.calsania.rooplay.view.home.category.CategoryAdapter
import com.calsania.rooplay.view.home.tag.TagAdapter
import net.dorlebex.rooplay.R

class HomeFragmentCombined : Fragment() {

    /**
     * Scoped to this fragment; holds the category, tag and app lists and the selection and search
     * state behind them.
     */
    private lateinit var _viewModel: HomeViewModelCombined
    /**
     * Taken from the parent fragment's store, so it is the same instance the parent uses; it
     * supplies the search query and receives game-open requests.
     */
    private lateinit var _homeViewModel: HomeViewModel
    private lateinit var _categoryRecycler: RecyclerView
    private lateinit var _categoryAdapter: CategoryAdapter
    private lateinit var _tagRecycler: RecyclerView
    private lateinit var _tagAdapter: TagAdapter
    private lateinit var _appRecycler: RecyclerView
    private lateinit var _appAdapter: AppAdapter
    /**
     * Read by the Apps observer, so it must be assigned before that observer first runs.
     */
    private lateinit var _labelNoGamesFound: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_combined, container, false)

        // Each Create call assigns the adapter field that the observers below use, so these calls
        // must come before the observe calls.
        _categoryRecycler = view.findViewById(R.id.recycler_category)
        CreateCategories(inflater)
        _tagRecycler = view.findViewById(R.id.recycler_tag)
        CreateTags(inflater)
        _appRecycler = view.findViewById(R.id.recycler_app)
        CreateApps(inflater)

        _viewModel = ViewModelProvider(this).get(HomeViewModelCombined::class.java)
        _viewModel.Categories.observe(viewLifecycleOwner) { _categoryAdapter.setItems(it) }
        _viewModel.Tags.observe(viewLifecycleOwner) { _tagAdapter.setItems(it) }
        // An empty list shows the label and any non-empty list hides it; for example, a search
        // that matches nothing leaves zero apps, and the label appears.
        _viewModel.Apps.observe(viewLifecycleOwner) {
            _appAdapter.setItems(it)
            _labelNoGamesFound.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }

        // requireParentFragment throws IllegalStateException if this fragment is not hosted inside
        // another fragment.
        _homeViewModel = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
        // Every new query string is passed to Search on the combined view model, which feeds the
        // lists observed above.
        _homeViewModel.getSearchQuery().observe(viewLifecycleOwner) { _viewModel.Search(it) }
        _homeViewModel.getSearchActive().observe(viewLifecycleOwner, Observer<Boolean> { })
        _viewModel.Reset()

        _labelNoGamesFound = view.findViewById(R.id.label_no_games_found)

        return view
    }

    /**
     * Lays apps out in wrapping rows centred horizontally; a tap sends the app's dto id to the
     * shared view model, which is assigned later in onCreateView but is only read when a tap
     * happens.
     */
    private fun CreateApps(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setFlexDirection(FlexDirection.ROW)
        layout.setAlignItems(AlignItems.FLEX_START)
        layout.setJustifyContent(JustifyContent.CENTER)
        _appAdapter = AppAdapter(inflater) {
            _homeViewModel.openGame(it.dto.id)
        }
        _appRecycler.layoutManager = layout
        _appRecycler.adapter = _appAdapter
        _appRecycler.isNestedScrollingEnabled = true
        // Clears the icon of each recycled holder; this relies on every holder in this list being
        // an AppView, since any other type would throw ClassCastException.
        _appRecycler.setRecyclerListener { (it as AppView).clearIcon() }
    }

    /**
     * Categories flow in wrapping columns, centred on both axes; a tap selects that category's id
     * in the combined view model.
     */
    private fun CreateCategories(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setFlexDirection(FlexDirection.COLUMN)
        layout.setAlignItems(AlignItems.CENTER)
        layout.setJustifyContent(JustifyContent.CENTER)
        _categoryAdapter = CategoryAdapter(inflater) {
            _viewModel.SelectCategory(it.id)
        }
        _categoryRecycler.layoutManager = layout
        _categoryRecycler.adapter = _categoryAdapter
    }

    /**
     * Tags use the same wrapping column flow as categories but align to the start of each line; a
     * tap selects the tag's id.
     */
    private fun CreateTags(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setFlexDirection(FlexDirection.COLUMN)
        layout.setAlignItems(AlignItems.FLEX_START)
        layout.setJustifyContent(JustifyContent.CENTER)
        _tagAdapter = TagAdapter(inflater) {
            _viewModel.SelectTag(it.id)
        }
        _tagRecycler.layoutManager = layout
        _tagRecycler.adapter = _tagAdapter
    }
}
