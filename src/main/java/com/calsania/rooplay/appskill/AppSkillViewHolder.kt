/*
 * Shows one app in a list row: icon, title, lock image and star progress bar, with taps on the
 * icon passed to a callback. The views are found and styled once for each holder. bind runs for
 * every item the holder is reused for, so it resets every per-item field each time.
 */
package com.calsania.rooplay.appskill

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.progress.ProgressView
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.fraction

import app.ui.setClipped
import app.ui.setExists
import app.ui.setHaptic

import net.dorlebex.rooplay.R

class AppSkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val resources = ServiceLocator.getInstance().getResourceCache()
    private val gameImage = itemView.findViewById<ImageView>(R.id.image_game)
    private val lockImage = itemView.findViewById<ImageView>(R.id.image_lock)
    private val progressStar = ProgressView(itemView.findViewById(R.id.progress_xp))
    private val titleLabel = itemView.findViewById<TextView>(R.id.label_title)

    init {
        gameImage.setClipped()
        gameImage.setHaptic()
        progressStar.setDrawable(resources.getDrawable("@drawable/progress_star"))
    }

    fun bind(model: AppModel, onClicked: () -> Unit) {
        // A new listener replaces the previous item's listener, so a tap always reaches the latest
        // callback.
        gameImage.setOnClickListener(AppSkillClickListener(onClicked))

        progressStar.setProgress(fraction(model.progress.starTotal, model.dto.starEarnMax))

        // Glide cancels any earlier load into gameImage, so a reused row does not show the
        // previous app's icon.
        Glide.with(itemView)
            .load(model.dto.icon)
            .priority(Priority.LOW)
            .into(gameImage)

        titleLabel.text = model.dto.title

        lockImage.setExists(model.isLocked)
    }

    private class AppSkillClickListener(private val onClicked: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            onClicked()
        }
    }
}
