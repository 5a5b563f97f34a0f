/*
 * Shows a full-screen dialog listing progress for each category in a wrapping flexbox grid. Every
 * close gesture (a tap outside the body, the continue button, the cancel icon and the back key)
 * goes through Cancel, which only hands the dialog to the injected callback, so the caller decides
 * when to dismiss it. onCreateView sets up the recycler and adapter first. It then asks
 * ProgressViewModel to refresh and observes its category list, pushing each new list into the
 * adapter.
 */
package com.calsania.rooplay.dialog.progress

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.ui.setClipped
import app.ui.setHaptic
import com.calsania.rooplay.progress.category.ProgressCategoryAdapter
import com.calsania.rooplay.view.home.category.CategoryModel
import net.dorlebex.rooplay.R

/**
 * _onCancelClicked receives the dialog itself, so the caller can dismiss it or react to the close.
 */
class ProgressDialog(
    private val _onCancelClicked: (self: ProgressDialog) -> Unit
) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its callback, it closes in onCreate.
    constructor() : this({})

    // data
    private lateinit var _viewModel: ProgressViewModel

    // views
    private lateinit var _buttonCancel: ImageButton
    private lateinit var _buttonContinue: Button
    private lateinit var _categoryRecycler: RecyclerView
    /**
     * Set in CreateCategories and read by the Categories observer, so CreateCategories must run
     * before the observer is registered.
     */
    private lateinit var _categoryAdapter: ProgressCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callback is lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // The style must be set here, before onCreateDialog runs, because that method builds the
        // Dialog with the theme chosen here.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        // A tap on the root view outside the dialog body counts as a cancel.
        view.setOnClickListener { Cancel() }
        // swallow clicks on the dialog body so they don't reach the background
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        val titleLabel: TextView = view.findViewById(R.id.label_title)

        // initialize categories
        _categoryRecycler = view.findViewById(R.id.recycler_category)
        CreateCategories(inflater)

        // initialize buttons
        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.setHaptic()
        // Continue closes the dialog the same way as the cancel icon; neither button does anything
        // else here.
        _buttonContinue.setOnClickListener { Cancel() }

        _buttonCancel = view.findViewById(R.id.button_cancel)
        _buttonCancel.setClipped()
        _buttonCancel.setHaptic()
        _buttonCancel.setOnClickListener { Cancel() }

        // get data
        _viewModel = ViewModelProvider(this).get(ProgressViewModel::class.java)
        // Refresh runs on each view creation, so the list is rebuilt whenever the view is; the
        // value it sets reaches the observer once the view lifecycle is active.
        _viewModel.Refresh()

        // apply changes to UI
        _viewModel.Categories.observe(viewLifecycleOwner, object : Observer<List<CategoryModel>> {
            override fun onChanged(t: List<CategoryModel>) {
                _categoryAdapter.setItems(t)
            }
        })

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back is routed to Cancel instead of the default cancel, so back never dismisses the
             * dialog directly and the callback sees every close.
             */
            override fun onBackPressed() {
                this@ProgressDialog.Cancel()
            }
        }
    }

    private fun CreateCategories(inflater: LayoutInflater) {
        // COLUMN with WRAP fills one column top to bottom and then starts a new one; CENTER
        // centres items along each column and FLEX_START aligns them to the column's leading edge.
        val layout = FlexboxLayoutManager(this.context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setFlexDirection(FlexDirection.COLUMN)
        layout.setAlignItems(AlignItems.FLEX_START)
        layout.setJustifyContent(JustifyContent.CENTER)

        _categoryAdapter = ProgressCategoryAdapter(inflater)

        _categoryRecycler.layoutManager = layout
        _categoryRecycler.adapter = _categoryAdapter
    }

    fun Cancel() {
        this._onCancelClicked(this)
    }
}
