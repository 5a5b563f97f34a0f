/*
 * Shows the current daily challenge: the category icon, star progress toward the required count,
 * the required and reward stars as wrapping rows, and the time left. onCreateView binds every
 * view, builds both star lists, then asks ProfileViewModel to refresh. It redraws all of these
 * views from each RpUserProfileDto the profile LiveData emits. The observer callback writes
 * straight into the lateinit fields and adapters, so all of them must be assigned before it is
 * registered.
 */
package com.calsania.rooplay.ui.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import app.ui.ResourceLoader
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.ui.star.StarAdapter
import com.calsania.rooplay.util.categoryNameIconPath
import com.calsania.rooplay.util.format
import com.calsania.rooplay.util.setCategoryDrawable
import com.calsania.rooplay.util.updateProgress
import com.calsania.rooplay.viewmodel.ProfileViewModel
import net.dorlebex.rooplay.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChallengeView : Fragment() {

    private lateinit var labelRequirement: TextView
    private lateinit var requirementRecycler: RecyclerView
    private lateinit var requirementAdapter: StarAdapter
    private lateinit var imageCategory: ImageView
    private lateinit var progress: ProgressView
    private lateinit var progressTitle: TextView
    private lateinit var labelReward: TextView
    private lateinit var rewardRecycler: RecyclerView
    private lateinit var rewardAdapter: StarAdapter
    private lateinit var labelTime: TextView

    private lateinit var accountViewModel: ProfileViewModel

    /**
     * Services are fetched from ServiceLocator when the fragment is constructed. rpApp and cache
     * both come from the same getOnline().rpApp client.
     */
    private val resourceCache: ResourceLoader = ServiceLocator.getInstance().getResourceCache()
    private val rpApp: RpAppClient = ServiceLocator.getInstance().getOnline().rpApp
    private val cache: RpAppCache = ServiceLocator.getInstance().getOnline().rpApp.cache;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.view_dailychallenge, container, false)
        val labelTitle = view.findViewById<TextView>(R.id.label_title)
        labelRequirement = view.findViewById<TextView>(R.id.label_requirement)
        requirementRecycler = view.findViewById<RecyclerView>(R.id.recycler_requirement)

        // This must run after requirementRecycler is assigned, because it attaches the layout
        // manager and adapter to that field.
        setupRequirementList(inflater)

        imageCategory = view.findViewById<ImageView>(R.id.image_category)
        progress = ProgressView(view.findViewById<View>(R.id.view_progress))

        progressTitle = view.findViewById<TextView>(R.id.progress_title)
        labelReward = view.findViewById<TextView>(R.id.label_reward)
        rewardRecycler = view.findViewById<RecyclerView>(R.id.recycler_reward)

        // Same ordering rule as the requirement list: rewardRecycler has to be bound first.
        setupRewardList(inflater)

        labelTime = view.findViewById<TextView>(R.id.label_time)

        // The view model is scoped to the fragment, but the observer below uses
        // viewLifecycleOwner. It is dropped when the view is destroyed, and a recreated view
        // registers a new one.
        accountViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        accountViewModel.refresh()
        accountViewModel.getProfile().observe(viewLifecycleOwner, object : Observer<RpUserProfileDto> {
            override fun onChanged(dto: RpUserProfileDto) {
                val def = dto.challengeDef
                val instance = dto.challengeInstance

                // An id missing from the cache falls back to rpApp.categoryDefault, so the icon,
                // drawable and label always have a category to use.
                var category = cache.GetCategoryById(def.requirementCategoryId)
                if (category == null) category = rpApp.categoryDefault
                imageCategory.setImageResource(resourceCache.getResourceId(categoryNameIconPath(category.name)))

                updateProgress(progress, def, instance)
                setCategoryDrawable(progress, resourceCache, category.id)

                // For example, starTotal 3 and requirementStarCount 10 show "3/10".
                progressTitle.text = instance.starTotal.toString() + "/" + def.requirementStarCount.toString()
                labelRequirement.text = "Earn " + def.requirementStarCount.toString() + " Stars or higher in " + category.name
                labelReward.text = "Get " + def.rewardStarCount.toString() + " BONUS Stars"
                requirementAdapter.setItem(def.requirementStarId, def.requirementStarCount)
                rewardAdapter.setItem(def.rewardStarId, def.rewardStarCount)

                // The pattern carries no zone, so the end date is read in the device's default
                // time zone.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
                val now = Date()
                // An unparsable end date counts as ending now
                val endDate = try { dateFormat.parse(instance.dateEnd) } catch (e: ParseException) { null } ?: now
                val timeNow = now.getTime()
                val timeEnd = endDate.getTime()
                // The result goes negative once the end has passed. Integer division truncates
                // toward zero, so 90 500 ms gives 90 seconds and -1 500 ms gives -1. The value
                // reaches format unchanged.
                val remainMs = timeEnd - timeNow
                val remainSec = remainMs / 1000
                labelTime.text = format(remainSec)
            }
        })

        return view
    }

    /**
     * Lays stars out left to right, wrapping onto new rows from the start edge. Nested scrolling
     * is turned off, so the list does not take part in nested scrolling with an enclosing
     * scrolling parent.
     */
    private fun setupRequirementList(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(getContext())
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_START)
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        requirementAdapter = StarAdapter(inflater)
        requirementRecycler.setLayoutManager(layoutManager)
        requirementRecycler.setAdapter(requirementAdapter)
        requirementRecycler.setNestedScrollingEnabled(false)
    }

    /**
     * Mirrors setupRequirementList with its own FlexboxLayoutManager, because a layout manager can
     * be attached to only one RecyclerView at a time.
     */
    private fun setupRewardList(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(getContext())
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.FLEX_START)
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rewardAdapter = StarAdapter(inflater)
        rewardRecycler.setLayoutManager(layoutManager)
        rewardRecycler.setAdapter(rewardAdapter)
        rewardRecycler.setNestedScrollingEnabled(false)
    }
}
