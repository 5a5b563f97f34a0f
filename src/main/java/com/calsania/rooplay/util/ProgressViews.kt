/*
 * Binds a user's per-category progress to views: the level label, the bar's fill and colour, and a
 * row of small category icons. The fill fraction comes from getProgressFraction, which divides XP
 * earned in the current level by that level's full XP span.
 */
package com.calsania.rooplay.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.ResourceLoader
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.rooplay.progress.ProgressView
import kotlin.math.min

fun setLevelText(textView: TextView, categoryProgress: RpUserProfileProgressAppCategoryDto) {
  textView.text = "Level ${categoryProgress.level}"
}

fun setCategoryProgress(progressView: ProgressView, categoryProgress: RpUserProfileProgressAppCategoryDto) {
  progressView.setProgress(categoryProgress.getProgressFraction())
}

/**
 * Ids "1" to "4" get coloured bars, and any other id gets the inherited drawable. Each path is
 * resolved through resourceCache.
 */
fun setCategoryDrawable(progressView: ProgressView, resourceCache: ResourceLoader, categoryId: String) {
  val resourcePath = when (categoryId) {
    "1" -> "@drawable/progress_orange"
    "2" -> "@drawable/progress_green"
    "3" -> "@drawable/progress_blue"
    "4" -> "@drawable/progress_pink"
    else -> "@drawable/progress_inherited"
  }
  progressView.setDrawable(resourceCache.getDrawable(resourcePath))
}

/**
 * E.g. xpRemainder 30 and xpToNextLevel 70 give 30 / 100 = 0.3.
 */
fun RpUserProfileProgressAppCategoryDto.getProgressFraction(): Float = fraction(xpRemainder, xpRemainder + xpToNextLevel)

/**
 * Pairs categories with images by index and ignores extra categories. E.g. 2 categories and 4
 * images show images 0 and 1 and hide 2 and 3.
 */
fun setCategoryImages(resourceCache: ResourceLoader, categories: List<RpAppCategoryDto>, images: List<ImageView>) {
  val numPopulated = min(categories.size, images.size)
  for (i in 0 until numPopulated) {
    val category = categories[i]
    val image = images[i]
    // Visibility is set every time because an earlier call with fewer categories may have hidden
    // this view.
    image.visibility = View.VISIBLE
    image.setImageResource(resourceCache.getResourceId(categorySmallIconPath(category)))
  }
  for (i in numPopulated until images.size) {
    images[i].visibility = View.GONE
  }
}

/**
 * A zero or negative total returns 0 rather than dividing.
 */
fun fraction(atoms: Int, totalAtoms: Int) = if (totalAtoms <= 0) 0f else atoms.toFloat() / totalAtoms
