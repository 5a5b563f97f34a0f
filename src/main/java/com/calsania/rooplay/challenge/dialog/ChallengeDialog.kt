/*
 * Shows the user's current challenge in a full-screen dialog: the stars required in a category,
 * progress toward them, and the bonus stars it rewards. When the view is created it binds views
 * and sets up two wrapping star lists. It then asks a ProfileViewModel to refresh and observes its
 * profile, and each emitted profile fills the labels, progress view, category icon and both star
 * adapters. Every user-driven close (a tap outside the panel, either button, or back) goes through
 * cancel(), which hands the dialog to the constructor callback instead of dismissing it directly.
 */
package com.calsania.rooplay.challenge.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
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
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.star.StarAdapter
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.util.categoryNameIconPath
import com.calsania.rooplay.util.setCategoryDrawable
import com.calsania.rooplay.util.updateProgress
import com.calsania.rooplay.viewmodel.ProfileViewModel
import app.ui.ResourceLoader
import app.ui.setClipped
import app.ui.setHaptic

import net.dorlebex.rooplay.R

/**
 * onCancelClicked receives this dialog instance, so the owner decides whether and how it closes;
 * no click handler here calls dismiss itself.
 */
class ChallengeDialog(private val onCancelClicked: (ChallengeDialog) -> Unit) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its callback, it closes in onCreate.
    constructor() : this({})

    /**
     * Turns icon paths into drawable resource ids for the category image and the progress
     * drawable.
     */
    private val resourceCache: ResourceLoader =
        ServiceLocator.getInstance().getResourceCache()
    private lateinit var cancelButton: ImageButton
    private lateinit var continueButton: Button
    private lateinit var progress: ProgressView
    private lateinit var progressTitle: TextView
    private lateinit var rewardLabel: TextView
    private lateinit var requirementLabel: TextView
    private lateinit var categoryImage: ImageView
    private lateinit var requirementAdapter: StarAdapter
    private lateinit var rewardAdapter: StarAdapter

    /**
     * rpApp supplies the fallback category, and appCache supplies categories looked up by id.
     */
    private val rpApp: RpAppClient = ServiceLocator.getInstance().getOnline().rpApp
    private val appCache: RpAppCache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private lateinit var accountViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callback is lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // onCreateDialog builds its Dialog with theme, which reflects this style, so this call
        // must come before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_challenge, container, false)
        // The root fills the screen around the panel, so a tap outside the panel closes the dialog
        // through the callback.
        view.setOnClickListener { cancel() }
        // Consume clicks inside the dialog so they don't reach the outer view's cancel handler.
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        val titleLabel = view.findViewById<TextView>(R.id.label_title)

        requirementLabel = view.findViewById(R.id.label_requirement);
        categoryImage = view.findViewById(R.id.image_category);
        // These recycler fields are declared further down the class but must be assigned here,
        // because the list setup calls below use them.
        requirementRecycler = view.findViewById(R.id.recycler_requirement);
        rewardRecycler = view.findViewById(R.id.recycler_reward);

        progress = ProgressView(view.findViewById(R.id.view_progress));
        progressTitle = view.findViewById(R.id.progress_title)
        rewardLabel = view.findViewById(R.id.label_reward);

        continueButton = view.findViewById(R.id.button_continue)

        continueButton.setClipped()
        continueButton.setHaptic()
        continueButton.setOnClickListener { cancel() }

        cancelButton = view.findViewById(R.id.button_cancel)
        cancelButton.setClipped()
        cancelButton.setHaptic()
        cancelButton.setOnClickListener { cancel() }

        // The adapters must exist before the observer is registered, because LiveData that already
        // holds a profile delivers it at once and onChanged writes to both adapters.
        setUpRequirementList(inflater);
        setUpRewardList(inflater);

        // Scoping the ViewModel to this dialog and observing with viewLifecycleOwner stops updates
        // once the view is destroyed.
        accountViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        accountViewModel.refresh();

        accountViewModel.getProfile().observe(viewLifecycleOwner, object : Observer<RpUserProfileDto> {
            override fun onChanged(dto: RpUserProfileDto) {
                val challengeDef = dto.challengeDef;
                val challengeInstance = dto.challengeInstance;
                // Falls back to the default category when the cache has no entry for the id, so
                // category is never null below.
                val category =
                    appCache.GetCategoryById(challengeDef.requirementCategoryId)
                        ?: rpApp.categoryDefault
                categoryImage.setImageResource(
                    resourceCache.getResourceId(
                        categoryNameIconPath(
                            category.name
                        )
                    )
                )
                updateProgress(progress, challengeDef, challengeInstance)
                setCategoryDrawable(progress, resourceCache, category.id)
                // For example, a starTotal of 3 and a requirementStarCount of 5 display as "3/5".
                progressTitle.setText("${challengeInstance.starTotal}/${challengeDef.requirementStarCount}")
                requirementLabel.setText("Earn ${challengeDef.requirementStarCount} Stars or higher in ${category.name}");
                rewardLabel.setText("Get ${challengeDef.rewardStarCount} BONUS Stars");
                // Each adapter is given a star id and a count, so the same StarAdapter type
                // renders both the requirement and the reward.
                requirementAdapter.setItem(
                    challengeDef.requirementStarId,
                    challengeDef.requirementStarCount
                );
                rewardAdapter.setItem(challengeDef.rewardStarId, challengeDef.rewardStarCount);
            }
        })

        return view
    }

    private fun setUpRewardList(inflater: LayoutInflater) {
        // The wrapping row layout with centered justification lays stars left to right, breaks to
        // new lines when full, and centers each line.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_START)
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        rewardAdapter = StarAdapter(inflater)
        rewardRecycler.setLayoutManager(layoutManager)
        rewardRecycler.setAdapter(rewardAdapter)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The back button is overridden so that it takes the same callback path as the buttons,
        // rather than the default cancel.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@ChallengeDialog.cancel()
            }
        }
    }

    fun cancel() {
        // Only notifies the owner, so the dialog stays on screen if the callback does nothing, as
        // with the no-argument constructor.
        onCancelClicked(this)
    }

    private lateinit var requirementRecycler: RecyclerView
    private lateinit var rewardRecycler: RecyclerView

    private fun setUpRequirementList(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_START)
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        requirementAdapter = StarAdapter(inflater)
        requirementRecycler.setLayoutManager(layoutManager)
        requirementRecycler.setAdapter(requirementAdapter)
    }

}
