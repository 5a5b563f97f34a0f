/*
 * Checks the queue of pop-ups Home shows a subscriber on opening: welcome, new games, the daily
 * challenge, then progress, each showing only after the one before it closes. awaitShown finds
 * each dialog by its tag in Home's child fragment manager and waits until it is showing. After the
 * queue, the Home panel shows the challenge and reopens its dialog, and a rotation closes that
 * dialog while Home stays.
 */
package com.calsania.rooplay

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so every row of a list is laid out.
@Config(qualifiers = "w480dp-h2400dp")
class HomeDialogsTest : AppTest() {

    /** The home's dialog shown under [tag], waited for. */
    private fun awaitShown(tag: String): Dialog {
        // The as? cast and the ?. chain treat a missing fragment or dialog as not showing, so the
        // loop keeps polling instead of throwing.
        idleUntil { (home().childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return (home().childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun homePopUpsShowOneAfterAnother() {
        subscriberWith("popups@example.com", "Ann")
        launch()
        awaitScreen(R.id.fragmentHome)

        // Welcome, closed with its button.
        val welcome = awaitShown("dialog-welcome")
        assertEquals("Ann", text(welcome, R.id.label_name))
        // subscriberWith gave the first profile avatar "1", which must map to icon_avatar_1.
        // createdFromResId is the resource the drawable was made from.
        assertEquals(R.drawable.icon_avatar_1, shadowOf(welcome.findViewById<ImageView>(R.id.image_avatar).drawable).createdFromResId)
        click(welcome, R.id.button_continue)

        // New games: a tap opens the game's card; the back key closes the list.
        val newGames = awaitShown("dialog-new")
        val rows = newGames.findViewById<RecyclerView>(R.id.recycler_app)
        assertEquals(listOf("Memory Match", "Paint Studio"), rowTexts(rows, R.id.label_title))
        // Tapping a row opens the play card on top of the list. Cancelling the card leaves the
        // list showing.
        rows.getChildAt(0).performClick()
        assertEquals("Memory Match", text(awaitShown("dialog-play"), R.id.label_title))
        click(awaitShown("dialog-play"), R.id.button_cancel)
        assertTrue(newGames.isShowing)
        // The back key closes the list, and the queue moves on to the challenge.
        newGames.onBackPressed()
        idle()

        // The daily challenge, closed with a tap outside its body.
        val challenge = awaitShown("dialog-challenge")
        assertEquals("Earn 2 Stars or higher in Logic", text(challenge, R.id.label_requirement))
        assertEquals("0/2", text(challenge, R.id.progress_title))
        assertEquals("Get 2 BONUS Stars", text(challenge, R.id.label_reward))
        (challenge.findViewById<View>(R.id.layout_dialog).parent as View).performClick()
        idle()

        // Progress in the four skills, the last of the queue.
        val progress = awaitShown("dialog-progress")
        // A new subscriber shows Level 1 in all four skills.
        assertEquals(List(4) { "Level 1" }, rowTexts(progress.findViewById(R.id.recycler_category), R.id.label_level))
        click(progress, R.id.button_cancel)
        // No dialog showing means the queue has ended.
        assertNull(dialog())

        // The panel on the home shows the challenge and opens its details.
        assertEquals("0/2", view<TextView>(R.id.progress_title).text.toString())
        assertEquals("Get 2 BONUS Stars", view<TextView>(R.id.label_reward).text.toString())
        // Only the form of the countdown is checked: hours, minutes and seconds, minutes and
        // seconds, or seconds alone, such as "12m 3s".
        assertTrue(Regex("\\d+h \\d+m \\d+s|\\d+m \\d+s|\\d+s").matches(view<TextView>(R.id.label_time).text))
        click(R.id.view_challenge)
        awaitShown("dialog-challenge")

        // A rotation closes it and keeps the home.
        recreate()
        // The recreated activity is back on Home with no dialog showing.
        assertEquals(R.id.fragmentHome, destination())
        assertNull(dialog())
    }
}
