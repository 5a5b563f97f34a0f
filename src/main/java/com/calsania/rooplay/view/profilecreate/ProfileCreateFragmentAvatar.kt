/*
 * Shows the avatar-choice page of profile creation as a wrapping, centred grid and forwards taps
 * to the shared ProfileCreateViewModel. An avatar tap passes the item's id to selectAvatar, and
 * the continue button calls continueClicked. The avatars LiveData refills the adapter once
 * loadAvatars has been requested.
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
import com.calsania.rooplay.view.profilecreate.avatar.AvatarAdapter
import net.dorlebex.rooplay.R

class ProfileCreateFragmentAvatar: Fragment() {
	private lateinit var _buttonContinue: Button
	private lateinit var _avatarRecycler: RecyclerView

	private lateinit var _avatarAdapter: AvatarAdapter
	private lateinit var _profileViewModel: ProfileCreateViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(
			R.layout.fragment_profile_create_avatar,
			container,
			false
		)

		// continue button
		this._buttonContinue = view.findViewById<Button>(R.id.button_continue).also {
			it.setClipped()
			it.setHaptic()
			it.setOnClickListener { HandleOnContinueClicked() }
		}

		// avatar list
		_avatarRecycler = view.findViewById(R.id.layout_avatar)
		// This must run before the avatars observer is attached, because that observer writes into
		// _avatarAdapter.
		CreateAdapter(inflater)

		// viewModel
		_profileViewModel = ViewModelProvider(requireParentFragment()).get(ProfileCreateViewModel::class.java)
		_profileViewModel.avatars().observe(viewLifecycleOwner) {
			_avatarAdapter.setItems(it)
		}
		// Loading starts after the observer is attached, so the result reaches the adapter whether
		// it arrives at once or later.
		_profileViewModel.loadAvatars()

		return view
	}

	private fun HandleOnContinueClicked() {
		_profileViewModel.continueClicked()
	}

	private fun HandleOnAvatarClicked(avatarId: String) {
		_profileViewModel.selectAvatar(avatarId)
	}

	private fun CreateAdapter(inflater: LayoutInflater) {
		// Items run left to right in rows, wrap onto a new row when a row is full, and each row is
		// centred horizontally.
		val manager = FlexboxLayoutManager(context).also {
			it.setFlexWrap(FlexWrap.WRAP)
			it.setFlexDirection(FlexDirection.ROW)
			it.setAlignItems(AlignItems.FLEX_START)
			it.setJustifyContent(JustifyContent.CENTER)
		}
		_avatarAdapter = AvatarAdapter(inflater) { item ->
			HandleOnAvatarClicked(item.id)
		}
		_avatarRecycler.layoutManager = manager
		_avatarRecycler.adapter = _avatarAdapter
		_avatarRecycler.isNestedScrollingEnabled = false
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
