/*
 * Runs a screen where the user drags bonus stars from a wrapping grid onto four category targets
 * to claim them. onCreateView builds the views, attaches a drag listener to each target,
 * subscribes to the view model's LiveData and then asks it to load data. A drag starts from the
 * star adapter's callback and carries the StarViewHolder as local state. A drop on a target calls
 * Claim with that target's category id and the star's id. isBusy mirrors IsRedeeming, blocking new
 * drags and showing the progress bar while a claim runs.
 */
package com.calsania.rooplay.view.bonus

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import com.calsania.rooplay.util.getProgressFraction
import com.calsania.rooplay.util.showErrorDialog
import com.calsania.rooplay.util.starIconPath
import com.calsania.rooplay.view.bonus.widget.CategoryViewHolder
import com.calsania.rooplay.view.bonus.widget.ImageDragShadowBuilder
import com.calsania.rooplay.view.bonus.star.StarAdapter
import com.calsania.rooplay.view.bonus.star.StarModel
import com.calsania.rooplay.view.bonus.star.StarViewHolder
import app.ui.setVisible
import net.dorlebex.rooplay.R

class BonusFragment : Fragment() {

  private lateinit var header: HeaderView

  private lateinit var progress: ProgressBar

  private lateinit var viewModel: BonusViewModel
  private lateinit var starRecycler: RecyclerView
  private lateinit var starAdapter: StarAdapter
  /**
   * Both collections hold the same holders; the map lets the Categories observer find a target by
   * category id.
   */
  private val targets = mutableListOf<CategoryViewHolder>()
  private val targetByCategoryId = mutableMapOf<String, CategoryViewHolder>()

  private val resourceLoader = ServiceLocator.getInstance().getResourceCache()
  /**
   * Written only by the IsRedeeming observer and read by startStarDrag.
   */
  private var isBusy = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val root = inflater.inflate(R.layout.fragment_bonus, container, false)
    header = HeaderView(root.findViewById(R.id.toolbar))
      .also {
        it.setTitle("Bonus Stars!")
        it.backButton.setOnClickListener {
          requireActivity().onBackPressed()
        }
      }

    progress = root.findViewById(R.id.progress_claiming)

    initTarget(root.findViewById(R.id.star_target_0), "1")
    initTarget(root.findViewById(R.id.star_target_1), "2")
    initTarget(root.findViewById(R.id.star_target_2), "3")
    initTarget(root.findViewById(R.id.star_target_3), "4")

    // Each listener captures its own holder, so handleDragEvent knows which category received the
    // event.
    targets.forEach { target ->
      target.view.setOnDragListener { _, event ->
        handleDragEvent(target, event)
      }
    }

    starRecycler = root.findViewById(R.id.layout_star)
    initStarList(inflater)

    viewModel = ViewModelProvider(this).get(BonusViewModel::class.java)

    // Each emission replaces the adapter's whole list, keeping only each star's id.
    viewModel.BonusStars.observe(viewLifecycleOwner, Observer { stars ->
      starAdapter.setItems(stars.map { StarModel(it.starId) })
    })

    viewModel.Categories.observe(viewLifecycleOwner, Observer { categories ->
      categories.forEach {
        targetByCategoryId[it.categoryId]?.bind(it.categoryId,
            it.getProgressFraction(), it.level)
      }
    })

    viewModel.RedeemSuccess.observe(viewLifecycleOwner, EmptyRedeemObserver)

    viewModel.RedeemFailure.observe(viewLifecycleOwner, Observer {
      showErrorDialog(it.description) {}
    })

    viewModel.IsRedeeming.observe(viewLifecycleOwner, Observer {
      isBusy = it
      progress.setVisible(it)
    })

    // The loads start after the observers are attached, and their results reach the screen only
    // through those observers.
    viewModel.Refresh()
    viewModel.UpdateCategories()
    viewModel.UpdateBonusStars()

    return root
  }

  override fun onDestroyView() {
    // onCreateView adds four holders each time, so without this a recreated view would leave stale
    // holders in the list.
    targets.clear()
    targetByCategoryId.clear()
    super.onDestroyView()
  }

  private fun initTarget(view: View, categoryId: String) {
    val target = CategoryViewHolder(view)
    targets.add(target)
    targetByCategoryId[categoryId] = target
  }

  private fun initStarList(inflater: LayoutInflater) {
    // Flexbox layout options
    val flexboxLayoutManager = FlexboxLayoutManager(context).apply {
      setFlexWrap(FlexWrap.WRAP)
      setFlexDirection(FlexDirection.ROW)
      setAlignItems(AlignItems.FLEX_START)
      setJustifyContent(JustifyContent.CENTER)
    }

    starAdapter = StarAdapter(inflater) { starView, starModel ->
      startStarDrag(starView, starModel)
    }

    starRecycler.layoutManager = flexboxLayoutManager
    starRecycler.adapter = starAdapter
  }

  private fun startStarDrag(starView: StarViewHolder, starModel: StarModel) {
    // While a claim is running, no new drag can start.
    if (isBusy) {
      return
    }
    val dragItem = starView.itemView
    // The drop handler identifies the star through the local state passed below, not through this
    // clip data.
    val data = ClipData("TAG", arrayOf("text/plain"), ClipData.Item("FIXME starId ?"))
    val icon = resourceLoader.getDrawable(starIconPath(starModel.starId))
    val shadow = ImageDragShadowBuilder(icon, 600)
    // startDragAndDrop exists from API 24; older devices use startDrag, without the opaque flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dragItem.startDragAndDrop(data, shadow, starView, View.DRAG_FLAG_OPAQUE)
    } else {
      dragItem.startDrag(data, shadow, starView, 0)
    }
    // The star stays disabled until DRAG_ENDED reports that no target accepted the drop.
    starView.setItemEnabled(false)
  }

  private fun handleDragEvent(target: CategoryViewHolder, event: DragEvent): Boolean {
    // Assumes every drag reaching a target began in startStarDrag, which passes the StarViewHolder
    // as local state.
    val starView = event.localState as StarViewHolder
    // The target animates on every drag action, including enter, exit and end.
    target.playAnimation(event.action)
    when (event.action) {
      DragEvent.ACTION_DRAG_LOCATION -> {
        // No-op
      }
      DragEvent.ACTION_DROP -> {
        viewModel.Claim(target.getCategoryId(), starView.starId)
      }
      DragEvent.ACTION_DRAG_ENDED -> {
        // Because this handler always returns true, a drop on any target makes the result true and
        // the star stays disabled. Each of the four targets receives DRAG_ENDED, so the star may
        // be re-enabled up to four times.
        if (!event.result) {
          starView.setItemEnabled(true)
        }
      }
    }
    // Returning true for ACTION_DRAG_STARTED is what lets the target receive the later events of
    // this drag.
    return true
  }

  companion object {
    /**
     * Success responses are observed, but nothing is done with them here.
     */
    private object EmptyRedeemObserver : Observer<RpUserBonusStarRedeemResponse> {
      override fun onChanged(response: RpUserBonusStarRedeemResponse) {}
    }
  }
}
