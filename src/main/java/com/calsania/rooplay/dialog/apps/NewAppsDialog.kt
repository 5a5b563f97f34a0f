/*
 * Shows a full-screen dialog that lists apps from NewAppsViewModel in a wrapping, centred flexbox
 * grid and reports user actions to its host through two callbacks. Tapping an app logs a
 * "new_games_modal" analytics event, then passes this dialog and the game id to onAppClicked. The
 * continue button, the close button, a tap outside the body and the back key all go through
 * cancel() to onCancelClicked. cancel() does not dismiss, so closing is up to that callback. Each
 * new view refreshes the view model, and its apps LiveData feeds the adapter.
 */
package com.calsania.rooplay.dialog.apps

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.setClipped
import app.ui.setHaptic
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.dialog.apps.ui.appnew.AppNewAdapter
import com.calsania.rooplay.newapps.ui.appnew.AppNewViewHolder
import net.dorlebex.rooplay.R

class NewAppsDialog(
	private val onAppClicked: (NewAppsDialog, gameId: String) -> Unit,
	private val onCancelClicked: (NewAppsDialog) -> Unit
): DialogFragment() {
	// The system recreates a shown dialog through this constructor; having lost its callbacks, it closes in onCreate.
	constructor() : this({ _, _ -> }, {})

	private val analytics = ServiceLocator.getInstance().analytics()
	private val appCache = ServiceLocator.getInstance().getOnline().rpApp.cache

	private lateinit var viewModel: NewAppsViewModel
	private lateinit var appAdapter: AppNewAdapter
	private lateinit var appRecycler: RecyclerView
	private lateinit var continueButton: Button
	private lateinit var cancelButton: ImageButton

	/**
	 * Shared exit path for the buttons, the backdrop and the back key; it only notifies the host.
	 */
	fun cancel() {
		onCancelClicked(this)
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Recreated after a rotation or a restore: the callbacks are lost, so the dialog closes.
		if (savedInstanceState != null) dismiss()
		// The style is set here, before onCreateDialog runs, so the theme read there is the
		// fullscreen style.
		setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val view = inflater.inflate(R.layout.dialog_new, container, false)
		// Consumes taps on the dialog body so they don't reach the root's cancel listener
		view.findViewById<View>(R.id.layout_dialog).setOnClickListener {

		}

		continueButton = view.findViewById(R.id.button_continue)
		continueButton.setClipped()
		continueButton.setHaptic()
		continueButton.setOnClickListener {
			cancel()
		}

		cancelButton = view.findViewById(R.id.button_cancel)
		cancelButton.setClipped()
		cancelButton.setHaptic()
		cancelButton.setOnClickListener {
			cancel()
		}

		appRecycler = view.findViewById(R.id.recycler_app)
		setupRecycler(inflater)

		// A tap on the root outside the dialog body counts as a cancel.
		view.setOnClickListener {
			cancel()
		}

		// The view model is scoped to the fragment, so it outlives a recreated view, but it is
		// still refreshed on every onCreateView.
		viewModel = ViewModelProvider(this).get(NewAppsViewModel::class.java)
		viewModel.refresh()

		// The observer is tied to viewLifecycleOwner, so it is removed with the view and a
		// recreated view does not add a second one; appAdapter must already exist, which
		// setupRecycler ensures.
		viewModel.apps.observe(viewLifecycleOwner, Observer {
			appAdapter.setItems(it)
		})

		return view
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Overriding onBackPressed sends the back key to the host callback instead of the default
		// dismissal.
		return object : Dialog(requireContext(), theme) {
			override fun onBackPressed() {
				this@NewAppsDialog.cancel()
			}
		}
	}

	private fun setupRecycler(inflater: LayoutInflater) {

		val layoutManager = FlexboxLayoutManager(context)
		layoutManager.setFlexWrap(FlexWrap.WRAP)
		layoutManager.setFlexDirection(FlexDirection.ROW)
		layoutManager.setAlignItems(AlignItems.FLEX_START)
		layoutManager.setJustifyContent(JustifyContent.CENTER)


		// The click lambda receives the game id; it is logged before the host is told.
		appAdapter = AppNewAdapter(inflater) {

			analytics.trackEventWithParams("new_games_modal", mapOf(
					"gameId" to it
			))
			onAppClicked(this, it)
		}

		appRecycler.layoutManager = layoutManager
		appRecycler.adapter = appAdapter
		appRecycler.isNestedScrollingEnabled = false
		// Every recycled holder is cast to AppNewViewHolder and unbound as it leaves the screen.
		appRecycler.setRecyclerListener {
			(it as AppNewViewHolder).unbind()
		}

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
