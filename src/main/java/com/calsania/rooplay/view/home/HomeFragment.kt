/*
 * Builds the home screen from HomeViewModel. It has a two-page pager switched only through tab
 * views, a search bar, a settings button, a challenge panel and a queue of pop-up dialogs. Taps go
 * to the view model, and its LiveData come back to pick the page, show or hide search, open a
 * game's card or name the next dialog. Pop-ups run one at a time: onResume enqueues names,
 * showNextDialog emits one, showDialog builds it, and closing it asks for the next.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.ui.setExists
import app.ui.setHaptic
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.rooplay.challenge.dialog.ChallengeDialog
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.dialog.apps.NewAppsDialog
import com.calsania.rooplay.dialog.progress.ProgressDialog
import com.calsania.rooplay.dialog.welcome.DialogWelcome
import com.calsania.rooplay.dialogs.DialogManufacturerLocked
import com.calsania.rooplay.play.dialog.PlayDialog
import com.calsania.rooplay.ui.dialog.SubscribeDialog
import com.calsania.rooplay.view.home.tab.TabModel
import com.calsania.rooplay.view.home.tab.TabView
import com.calsania.rooplay.view.home.ui.SearchView
import net.dorlebex.rooplay.R

/**
 * Hosts the home tabs, the daily-challenge panel and the home's pop-ups. The pages reach HomeViewModel and the
 * NavController through this parent.
 */
class HomeFragment : Fragment() {

    private lateinit var _viewModel: HomeViewModel
    private lateinit var _pager: ViewPager2
    private lateinit var _searchView: SearchView
    /**
     * There is one TabView per entry of _tabs, in the same order, so an index means the same tab,
     * page and view.
     */
    private val _tabViews = mutableListOf<TabView>()

    // The page order of HomePagerAdapter: the searchable games page, then the profile page.
    private val _tabs = listOf(
        TabModel("Games", true, R.drawable.icon_tag_all_selected, R.drawable.icon_tag_all_normal, R.drawable.tab_background),
        TabModel("Profile", false, R.drawable.icon_avatar_guest_selected, R.drawable.icon_avatar_guest, R.drawable.tab_background)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        _viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        _pager = view.findViewById(R.id.pager_home)
        _pager.adapter = HomePagerAdapter(this)
        // Only the tab bar changes the page.
        _pager.isUserInputEnabled = false

        val tabLayout: LinearLayout = view.findViewById(R.id.layout_tabs)
        // Each tab view is added to the bar in list order, and its click sends its index, not the
        // view, to the view model.
        _tabs.forEachIndexed { index, tab ->
            val tabView = TabView(inflater.inflate(R.layout.view_tab, tabLayout, false).also { tabLayout.addView(it) })
            tabView.bind(tab.title, tab.iconNormal, tab.iconSelected, tab.backgroundResourceId) { _viewModel.selectTab(index) }
            _tabViews.add(tabView)
        }

        _searchView = SearchView(view.findViewById(R.id.view_search))
        _searchView.Bind { _viewModel.updateSearchQuery(it) }
        _searchView.onQuitSearch = { _viewModel.setSearchActive(false) }

        val buttonSearch: Button = view.findViewById(R.id.button_search)
        buttonSearch.setHaptic()
        buttonSearch.setOnClickListener { _viewModel.setSearchActive(true) }

        val buttonSettings: Button = view.findViewById(R.id.button_settings)
        buttonSettings.setHaptic()
        buttonSettings.setOnClickListener { findNavController().navigate(R.id.action_fragmentHome_to_fragmentAccountEdit) }

        // The selected index drives both the pager and every tab's look; for example, index 1
        // shows the profile page with only the second tab selected.
        _viewModel.getSelectedTab().observe(viewLifecycleOwner) { index ->
            _pager.currentItem = index
            _tabViews.forEachIndexed { i, tabView -> tabView.setSelected(i == index) }
        }
        _viewModel.getSearchEnabled().observe(viewLifecycleOwner) { buttonSearch.setExists(it) }
        _viewModel.getSearchActive().observe(viewLifecycleOwner) { active ->
            if (active) _searchView.Show() else _searchView.Hide()
            // Closing the search resets the query, so the games page shows all its tiles again.
            if (!active) _viewModel.updateSearchQuery("")
        }
        // Game clicks include those from the new-games dialog, which reach here through the view
        // model's openGame.
        _viewModel.getGameClickEvent().observe(viewLifecycleOwner) { openGame(it) }
        // Each emitted name builds one dialog through showDialog.
        _viewModel.getNavigationEvent().observe(viewLifecycleOwner) { showDialog(it) }
        // The daily-challenge panel opens its details.
        view.findViewById<View>(R.id.view_challenge).setOnClickListener { showDialog("challenge") }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The profile is refreshed on every resume, including returns from a game or from
        // settings.
        _viewModel.refreshProfile()
        // The home's first resume for a profile queues its pop-ups, the tips only on the device's first home.
        if (!_viewModel.consumeFirstResume()) {
            // Queue order is show order: welcome, then new games, then, on a first home, challenge
            // and progress.
            _viewModel.enqueueDialog("welcome")
            _viewModel.enqueueDialog("new")
            if (_viewModel.shouldShowFtue()) {
                _viewModel.enqueueDialog("challenge")
                _viewModel.enqueueDialog("progress")
            }
            // Only the first queued dialog is asked for here; each later one follows from
            // showDialog's close callback.
            _viewModel.showNextDialog()
        }
    }

    // Only an unlocked game opens its card; a locked one tells why: the device, else the missing subscription.
    private fun openGame(app: RpAppDto) {
        val online = ServiceLocator.getInstance().getOnline()
        when {
            // The branches are checked in order, so an unlocked game opens even on a locked
            // device.
            !online.IsAppLocked(app.id) ->
                PlayDialog.newInstance(app.id, app.name, "home", app.url, app.aspectRatio).show(childFragmentManager, "dialog-play")
            online.IsDeviceLocked() -> DialogManufacturerLocked { it.dismiss() }.show(childFragmentManager, "dialog-locked")
            else -> SubscribeDialog { it.dismiss() }.show(childFragmentManager, "dialog-subscribe")
        }
    }

    // Each queued dialog shows the next one when it closes; a game tapped in the new games goes through openGame.
    private fun showDialog(name: String) {
        // Shared by every dialog built here: closing one dismisses it and asks for the next. This
        // includes the challenge dialog opened from the panel, whose close also calls
        // showNextDialog.
        val next: (DialogFragment) -> Unit = { it.dismiss(); _viewModel.showNextDialog() }
        // An unknown name shows nothing, and because next is never called, no further dialog is
        // requested from here.
        when (name) {
            "welcome" -> DialogWelcome(next)
            "new" -> NewAppsDialog({ _, appId -> _viewModel.openGame(appId) }, next)
            "challenge" -> ChallengeDialog(next)
            "progress" -> ProgressDialog(next)
            else -> null
        }?.show(childFragmentManager, "dialog-$name")
    }
}
