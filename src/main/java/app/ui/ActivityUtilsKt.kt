/*
 * Extension helpers for activities and fragments that open links, switch system bar visibility,
 * keep the screen awake and reset the requested screen orientation.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import net.dorlebex.rooplay.R

/**
 * If no installed app can handle the VIEW intent, startActivity throws ActivityNotFoundException.
 */
fun Fragment.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun Activity.WindowPlain() {
    val decorView = window.decorView
    // SYSTEM_UI_FLAG_VISIBLE replaces every flag that WindowStickyImmersive set, so the bars
    // return.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun Activity.WindowStickyImmersive() {
    val decorView = window.decorView
    // The LAYOUT_ flags make the content lay out as if the bars were already hidden, so it does
    // not jump when a swipe briefly shows them.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun Activity.ScreenKeepOn(keepOn: Boolean) {
    if (keepOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Activity.RestoreDefaultOrientation() {
    // The value comes from a boolean resource, so resource qualifiers can give it a different
    // value per device configuration.
    val isPortraitOnly = this.resources.getBoolean(R.bool.portrait_only)
    Log.d("Orientation", "RestoreDefaultOrientation: isPortraitOnly: $isPortraitOnly");
    requestedOrientation =
        if (isPortraitOnly) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR
}
