/*
 * Launches the app, waits until it leaves the bootstrap screen or a dialog opens, then draws the
 * front window into a PNG and prints where the app ended up.
 */
package com.calsania.rooplay

import android.graphics.Bitmap
import android.graphics.Canvas
import net.dorlebex.rooplay.R
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README: mvn -q test -Dtest=Start): the replacement server on this machine,
 * then MainActivity under Robolectric; prints the screen the app reached and saves a screenshot.
 * Its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {

    @Test
    fun start() {
        launch()
        // Stops waiting on either outcome, so a start that fails with an error dialog still gets a
        // screenshot.
        idleUntil { destination() != R.id.fragmentBootstrap || dialog() != null }

        // A dialog's window lies over the activity, so its decor view is drawn when one is open.
        val root = (dialog()?.window ?: activity.window).decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val screen = activity.resources.getResourceEntryName(destination()!!)
        println("Screen reached: $screen" + (dialogText()?.let { " with dialog \"$it\"" } ?: "") + "; screenshot: ${file.path}")
    }
}
