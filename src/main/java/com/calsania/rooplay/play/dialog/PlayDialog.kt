/*
 * Shows a full-screen dialog for one app, which PlayViewModel loads from the "appId" argument and
 * whose LiveData fills the title, the app card, the favourite toggle and two tag lists. A tap
 * outside the content, the cancel button or the back key each dismiss it. The play button
 * dismisses it and opens the game screen, passing the creation arguments on under new keys. Build
 * it with newInstance, because onCreateView forces "appId" non-null and throws if it is absent.
 * Once its view is built, any other dialog in the same fragment manager with the same tag is
 * dismissed.
 */
package com.calsania.rooplay.play.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.home.appitem.AppItemHolder
import com.calsania.rooplay.home.category.CategoryAdapter
import com.calsania.rooplay.home.tag.TagAdapter
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class PlayDialog : DialogFragment() {

    private lateinit var viewModel: PlayViewModel

    private lateinit var layoutApp: AppItemHolder
    private lateinit var labelTitle: TextView
    private lateinit var recyclerTagPlay: RecyclerView
    private lateinit var tagPlayAdapter: TagAdapter
    private lateinit var recyclerTagLearn: RecyclerView
    private lateinit var tagLearnAdapter: CategoryAdapter
    private lateinit var buttonCancel: ImageButton
    private lateinit var buttonFavourite: ToggleButton
    private lateinit var buttonPlay: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog runs, because onCreateDialog builds
        // its Dialog from the theme property that setStyle assigns.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_play, container, false)
        // Consume clicks on the dialog content so they don't reach the outer cancel listener
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        labelTitle = view.findViewById(R.id.label_title)
        layoutApp = AppItemHolder(view.findViewById(R.id.layout_app))

        buttonFavourite = view.findViewById(R.id.button_favourite)
        buttonFavourite.setHaptic()
        buttonFavourite.setOnClickListener {
            viewModel.toggleFavourite()
        }
        buttonPlay = view.findViewById(R.id.button_play)
        buttonPlay.setClipped()
        buttonPlay.setHaptic()
        buttonPlay.setOnClickListener {
            navigateToGame(this)
        }
        buttonCancel = view.findViewById(R.id.button_cancel)
        buttonCancel.setClipped()
        buttonCancel.setHaptic()
        buttonCancel.setOnClickListener {
            Cancel()
        }
        recyclerTagPlay = view.findViewById(R.id.recycler_tag_play)
        tagPlayAdapter = TagAdapter(inflater)
        setupTagPlayRecycler()
        recyclerTagLearn = view.findViewById(R.id.recycler_tag_learn)
        tagLearnAdapter = CategoryAdapter(inflater)
        setupTagLearnRecycler()
        // The root view fills the screen, but the inner layout_dialog already consumes its own
        // clicks, so only taps outside the content reach this cancel.
        view.setOnClickListener() {
            Cancel()
        }

        // The click listeners above read viewModel, which is safe because they can only fire after
        // this line has assigned it.
        viewModel = ViewModelProvider(this).get(PlayViewModel::class.java)
        val appId = arguments?.getString("appId")
        // The double-bang throws NullPointerException when the dialog was created without an
        // "appId" argument.
        viewModel.loadApp(appId!!)

        // The observers are bound to viewLifecycleOwner, so they stop updating views once this
        // view is destroyed, even if the fragment lives on.
        viewModel.app.observe(viewLifecycleOwner, Observer { app ->
            labelTitle.text = app.dto.title
            layoutApp.bind(app)
        })
        viewModel.isFavourite.observe(viewLifecycleOwner, Observer { state ->
            buttonFavourite.setChecked(state)
        })
        viewModel.tagsPlay.observe(viewLifecycleOwner, Observer { tags ->
            tagPlayAdapter.setItems(tags)
        })
        viewModel.tagsLearn.observe(viewLifecycleOwner, Observer { tags ->
            tagLearnAdapter.setItems(tags)
        })

        // Tags are compared with ==, so two untagged dialogs (both null) also count as matches and
        // dismiss each other.
        closeDialogsWithSameTag()

        return view
    }

    /**
     * The values are read before dismiss and renamed for the game screen; for example "location"
     * is sent as "APP_CATEGORY", and any missing argument is passed on as null.
     */
    private fun navigateToGame(dialog: PlayDialog) {
        val args = dialog.arguments
        val bundle = Bundle().apply {
            putString("APP_ID", args?.getString("appId"))
            putString("APP_NAME", args?.getString("appName"))
            putString("APP_CATEGORY", args?.getString("location"))
            putString("APP_URL", args?.getString("appUrl"))
            putString("APP_ASPECTRATIO", args?.getString("appAspect"))
        }
        dismiss()

        findNavController().navigate(R.id.action_fragmentHome_to_fragmentGame, bundle)
    }

    fun Cancel() {
        dismiss()
    }

    private fun setupTagLearnRecycler() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerTagLearn.layoutManager = layoutManager
        recyclerTagLearn.adapter = tagLearnAdapter
    }

    private fun setupTagPlayRecycler() {
        // Column direction with wrapping stacks tags top to bottom and starts a new column when
        // one fills, with the columns centred along that axis.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.apply {
            setFlexWrap(FlexWrap.WRAP)
            setFlexDirection(FlexDirection.COLUMN)
            setAlignItems(AlignItems.FLEX_START)
            setJustifyContent(JustifyContent.CENTER)
        }

        recyclerTagPlay.layoutManager = layoutManager
        recyclerTagPlay.adapter = tagPlayAdapter
    }

    /**
     * Overriding onBackPressed makes the back key take the same Cancel path as the buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                Cancel()
            }
        }
    }

    /**
     * This scans every fragment held by the parent manager, this one included, which the identity
     * check skips.
     */
    private fun closeDialogsWithSameTag() {
        for (fragment in parentFragmentManager.fragments) {
            if (fragment is DialogFragment) {
                if (fragment.tag == this.tag && fragment != this) {
                    fragment.dismiss()
                }
            }
        }
    }

    /**
     * The values are stored in the fragment's arguments Bundle, so the framework restores them
     * when it recreates the dialog.
     */
    companion object Factory {
        fun newInstance(appId: String, appName: String, location: String, appUrl: String, appAspect: String): PlayDialog {
            val dialog = PlayDialog()

            val bundle = Bundle().apply {
                putString("appId", appId)
                putString("appName", appName)
                putString("location", location)
                putString("appUrl", appUrl)
                putString("appAspect", appAspect)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
