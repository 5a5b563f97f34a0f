/*
 * Shows a fullscreen end-of-play reward dialog with a star row toward the current challenge goal
 * and up to two category progress rows taken from the play-end response. onCreateView looks up the
 * views and builds both recycler lists, each with a wrapping, centered flexbox layout. onStart
 * then fills them: the goal text and stars come from the user profile's challenge, and the
 * category rows come from the response, with names and icons resolved through the category cache.
 * onStart writes into adapters that onCreateView creates, so it relies on the fragment calling
 * onCreateView first.
 */
package com.calsania.rooplay.dialog.reward

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import app.ui.ResourceLoader
import app.ui.setClipped
import app.ui.setHaptic

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.category.CategoryAdapter
import com.calsania.rooplay.ui.category.RewardCategoryModel
import com.calsania.rooplay.ui.star2.StarAdapter
import com.calsania.rooplay.util.categorySmallIconPath
import com.calsania.rooplay.util.fraction

import net.dorlebex.rooplay.R

/**
 * Cancel, continue, back and taps outside the body all go to _onCancelClicked. This class only
 * dismisses itself when recreated, so closing is up to the callback.
 */
class DialogApp(
    private val _response: RpUserPlayAppEndResponse?,
    private val _onCancelClicked: (self: DialogApp) -> Unit)
    : DialogFragment()
{
    // The system recreates a shown dialog through this constructor; having lost its response and callback, it closes
    // in onCreate.
    constructor() : this(null, {})

    /**
     * Resolves category ids to category data for both the goal text and the reward rows.
     */
    private val _cache: RpAppCache = ServiceLocator.getInstance().getOnline().rpApp.cache
    /**
     * Turns a category's small icon path into a drawable resource id for the reward rows.
     */
    private val _resourceCache: ResourceLoader = ServiceLocator.getInstance().getResourceCache()
    /**
     * Supplies categoryDefault, which is used when the challenge's category id is not in the
     * cache.
     */
    private val _rpApp: RpAppClient = ServiceLocator.getInstance().getOnline().rpApp
    /**
     * Source of the profile whose challenge definition and star total drive the star row.
     */
    private val _rpUser: RpUserClient = ServiceLocator.getInstance().getOnline().rpUser
    /**
     * These views and adapters are assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _buttonCancel: ImageButton
    private lateinit var _buttonContinue: Button
    private lateinit var _goalText: TextView
    private lateinit var _starRecycler: RecyclerView
    private lateinit var _starAdapter: StarAdapter
    private lateinit var _categoryRecycler: RecyclerView
    private lateinit var _categoryAdapter: CategoryAdapter


    /**
     * The back key is routed through Cancel instead of the dialog's own dismissal. The fragment's
     * theme is passed in so that the style set in onCreate applies.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() = Cancel()
        }
    }

    /**
     * This is the single path for every close gesture wired below and in onCreateDialog.
     */
    fun Cancel() = _onCancelClicked(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the response and callback are lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // setStyle has to run before onCreateDialog builds the dialog, which the fragment
        // lifecycle guarantees by calling onCreate first.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        val root = inflater.inflate(R.layout.dialog_app, container, false)

        // Taps on the area around the dialog body land on the root and close the dialog.
        root.setOnClickListener { Cancel() }

        // Swallow clicks on the dialog body so they don't reach the dismissing root
        root.findViewById<View>(R.id.layout_dialog)
            .setOnClickListener { }

        _buttonCancel = root.findViewById(R.id.button_cancel)
        _buttonCancel.setClipped()
        _buttonCancel.setHaptic()
        _buttonCancel.setOnClickListener { Cancel() }

        // Continue does exactly what cancel does, so the callback cannot tell them apart.
        _buttonContinue = root.findViewById(R.id.button_continue)
        _buttonContinue.setClipped()
        _buttonContinue.setHaptic()
        _buttonContinue.setOnClickListener { Cancel() }

        _goalText = root.findViewById(R.id.goal_text)

        _starRecycler = root.findViewById(R.id.recycler_star)

        _categoryRecycler = root.findViewById(R.id.category_list)

        // Both adapters are created here so that onStart can hand them items.
        CreateStarProgress(inflater)
        CreateCategoryList(inflater)

        return root
    }

    /**
     * Stars wrap onto new lines, sit centered horizontally and align to the bottom of each line.
     */
    private fun CreateStarProgress(inflater: LayoutInflater){
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_END)
        layoutManager.setJustifyContent(JustifyContent.CENTER)

        _starAdapter = StarAdapter(inflater)

        _starRecycler.layoutManager = layoutManager
        _starRecycler.adapter = _starAdapter
    }

    /**
     * Uses the same flexbox setup as the star row.
     */
    private fun CreateCategoryList(inflater: LayoutInflater){
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_END)
        layoutManager.setJustifyContent(JustifyContent.CENTER)

        _categoryAdapter = CategoryAdapter(inflater)

        _categoryRecycler.layoutManager = layoutManager
        _categoryRecycler.adapter = _categoryAdapter
    }

    override fun onStart() {
        super.onStart()
        _rpUser.profile.also { profile ->
            val challengeDef = profile.challengeDef

            // A stale or unknown requirement category falls back to the default category, so the
            // goal text always has a name.
            val category = _cache.GetCategoryById(challengeDef.requirementCategoryId)
                ?: _rpApp.categoryDefault

            val challengeInstance = _rpUser.profile.challengeInstance
            val requirementStarCount = challengeDef.requirementStarCount
            val starTotal = challengeInstance.starTotal
            _goalText.text = getString(R.string.label_star_goal, requirementStarCount, category.name)

            // One icon per required star, filled up to starTotal. For example, a requirement of 5
            // with starTotal 3 gives three filled and two outline stars. A total above the
            // requirement fills them all, and a requirement of 0 gives an empty row.
            val stars = (1..requirementStarCount).map {
                if (it <= starTotal) R.drawable.icon_star_2_small else R.drawable.icon_star_gold_outline
            }

            _starAdapter.setItems(stars)
        }

        // The same star delta is attached to every category row.
        val starDelta = _response!!.starDelta
        val progressDeltas = _response.categoryProgress

        // Progress entries whose category is not cached are dropped rather than shown without a
        // name or icon.
        val categories = progressDeltas.mapNotNull { progress ->
            val dto = _cache.GetCategoryById(progress.categoryId)
            dto?.let {
                // The bar value comes from fraction(xpRemainder, xpRemainder + xpToNextLevel). For
                // example, 30 remainder and 70 to next level gives fraction(30, 100).
                RewardCategoryModel(
                    progress.categoryId,
                    dto.name,
                    fraction(progress.xpRemainder, progress.xpRemainder + progress.xpToNextLevel),
                    _resourceCache.getResourceId(categorySmallIconPath(dto)),
                    starDelta
                )
            }
        }

        // Only the first two resolved categories are shown, in the response's order, or fewer if
        // fewer resolved.
        _categoryAdapter.setItems(categories.take(2))
    }
}
