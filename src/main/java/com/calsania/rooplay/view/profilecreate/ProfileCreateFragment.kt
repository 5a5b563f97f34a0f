/*
 * Hosts the profile-creation flow as a swipeable pager of pages, kept in step with a radio-button
 * indicator and driven by a ProfileCreateViewModel scoped to this fragment. A radio check and a
 * pager swipe both report the page index to selectPage. The selectedPage observer then moves the
 * pager and checks the matching radio button, so the view model holds the single current-page
 * value. The view model also toggles a progress indicator while creating, navigates home once a
 * created response arrives, and shows errors in a dialog.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.ui.getChildIdByIndex
import app.ui.getChildIndexById
import app.ui.setExists
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.showErrorDialog
import net.dorlebex.rooplay.R

class ProfileCreateFragment: Fragment() {
	private lateinit var _header: HeaderView
	private lateinit var _progressCreating: ProgressBar
	private lateinit var _pager: ViewPager2
	private lateinit var _radio: RadioGroup

	private lateinit var _adapter: ProfileCreatePagerAdapter
	private lateinit var _viewModel: ProfileCreateViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(
			R.layout.fragment_profile_create,
			container,
			false
		)

		// head
		this._header = HeaderView(view.findViewById(R.id.toolbar))
		_header.backButton.setOnClickListener {
			requireActivity().onBackPressed()
		}

		// progress
		_progressCreating = view.findViewById(R.id.progress_creating)

		// radio
		_radio = view.findViewById(R.id.radio_page)
		// A radio button's position among the group's children is used as the page index, so the
		// radio children must be in the same order as the pager pages.
		_radio.setOnCheckedChangeListener { _, checkedId -> _viewModel.selectPage(_radio.getChildIndexById(checkedId)) }

		// pager
		_adapter = ProfileCreatePagerAdapter(this)
		_pager = view.findViewById(R.id.pager_profile)
		_pager.adapter = _adapter
		// This runs before the page-change callback is registered, so the initial jump does not
		// call into _viewModel, which is only assigned further down.
		_pager.setCurrentItem(0, false)
		_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageSelected(position: Int) {
				_viewModel.selectPage(position)
			}
		})

		// viewModel
		_viewModel = ViewModelProvider(this).get(ProfileCreateViewModel::class.java)
		_viewModel.load()
		_viewModel.selectedPage.observe(viewLifecycleOwner) {
			_pager.setCurrentItem(it, true)
			_radio.check(_radio.getChildIdByIndex(it))
		}
		_viewModel.isCreating.observe(viewLifecycleOwner) {
			_progressCreating.setExists(it)
		}
		// The response value is not read: any emission navigates home.
		_viewModel.createdResponse.observe(viewLifecycleOwner) { response ->
			findNavController().navigate(R.id.action_fragmentProfileCreate_to_fragmentHome)
		}

		_viewModel.error.observe(viewLifecycleOwner) {
			showErrorDialog(it.description) {}
		}

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
