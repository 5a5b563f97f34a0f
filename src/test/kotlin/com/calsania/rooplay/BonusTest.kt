/*
 * Tests the Bonus screen, where the stars earned by the day's challenge are dragged onto a skill
 * category to raise it. Each test reaches Home as a new user, records plays straight through the
 * client, then opens Bonus from the profile tab. dragStar replays a drag by long-pressing a star's
 * holder and sending the target the start, drop and end events with that holder as local state.
 * spendElsewhere logs in again through separate clients and redeems the profile's stars first, so
 * the screen's own claim is then refused.
 */
package com.calsania.rooplay

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.lucy.client.account.AccountClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.http.AndroidHttpProvider
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.rooplay.view.bonus.star.StarViewHolder
import com.calsania.rooplay.view.home.HomeFragmentProfile
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.DragEventBuilder

// A tall screen, so every star and target is laid out.
@Config(qualifiers = "w480dp-h2400dp")
class BonusTest : AppTest() {

    private fun profilePage(): View = page<HomeFragmentProfile>()

    /** Finished plays of the given games; two stars in the challenge's category (Logic) earn the day's two bonus stars. */
    private fun play(vararg appIds: String) = appIds.forEach { appId ->
        var done = false
        // Each PlayEnd is awaited before the next one starts, so the plays are recorded one after
        // the other.
        services().getOnline().rpUser.PlayEnd(appId, listOf("1")).WithSuccessHandler { done = true }.Execute()
        idleUntil { done }
    }

    /** Opens Bonus from the profile tab; re-selecting the tab refreshes the bonus button. */
    private fun openBonus() {
        // Moving to tab 0 and back to tab 1 is what refreshes the profile page, so the button
        // reflects the new plays.
        selectTab(0)
        selectTab(1)
        // The button must be enabled by now; the first test shows it is disabled before any play.
        val button = profilePage().findViewById<View>(R.id.button_bonus)
        assertTrue(button.isEnabled)
        button.performClick()
        awaitScreen(R.id.fragmentBonus)
    }

    private fun stars(): RecyclerView = view(R.id.layout_star)

    /**
     * Counts only the visible rows, so a star that went back into the list is counted once it
     * shows.
     */
    private fun shownStars() = (0 until stars().childCount).count { stars().getChildAt(it).visibility == View.VISIBLE }

    /**
     * Targets are found by index among the children of star_target_0's parent, so the index counts
     * from that parent's first child.
     */
    private fun target(index: Int): View = view<ViewGroup>(R.id.star_target_0).let {
        (it.parent as ViewGroup).getChildAt(index)
    }

    private fun level(index: Int) = target(index).findViewById<TextView>(R.id.label_level).text.toString()

    private fun progress(index: Int) = target(index).findViewById<ProgressBar>(R.id.bar).progress

    /**
     * A long press starts the drag; the target then receives the drag's events as the window hands them on: the
     * start (a target that answers true takes part), the drop, and the end.
     */
    private fun dragStar(position: Int, targetIndex: Int) {
        // The cast throws if no holder is laid out at that adapter position.
        val star = stars().findViewHolderForAdapterPosition(position) as StarViewHolder
        star.itemView.performLongClick()
        // Each event is built fresh with the star's holder as local state, which the target gets
        // through getLocalState.
        listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED).forEach {
            target(targetIndex).dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(it).setLocalState(star).setResult(true).build())
        }
    }

    /** Another device, logged in to the same account, spends the profile's two stars. */
    private fun spendElsewhere(email: String) {
        // A new factory and new clients, separate from the ones the app's ServiceLocator holds.
        // They reuse only the app's BaseUri.
        val factory = ServiceRequestFactory(AndroidHttpProvider()).apply {
            BaseUri = services().getConfig().getString("client.BaseUri")
            ClientType = "googleplay"
            ClientVersion = 1
            IsMutingErrors = true
        }
        val user = RpUserClient(factory)
        var result = ""
        // The calls run in a chain of success handlers: login, then selecting the app's current
        // profile by id, then two redeems.
        AccountClient(factory).LoginExternalIdentity("Email", email, "password1", false, listOf()).WithSuccessHandler {
            user.SelectProfile(services().getOnline().rpUser.profile.id).WithSuccessHandler {
                user.RedeemBonusStar("1", "1").WithSuccessHandler {
                    user.RedeemBonusStar("1", "1").WithSuccessHandler { result = it.result }.Execute()
                }.Execute()
            }.Execute()
        }.Execute()
        // Only the second redeem's success handler sets result, so the wait ends once that call
        // has succeeded.
        idleUntil { result != "" }
        assertEquals("Success", result)
    }

    @Test
    fun droppedStarRaisesItsCategory() {
        goHome("bonus@example.com")
        selectTab(1)
        // Bonus is disabled before any play.
        assertFalse(profilePage().findViewById<View>(R.id.button_bonus).isEnabled)
        // Two plays of game "1" meet the challenge, which the doc on play says earns two bonus
        // stars.
        play("1", "1")
        openBonus()
        idleUntil { stars().childCount == 2 }
        // Two plays of Pipe Puzzle gave Logic and Math 20 XP each.
        assertEquals(listOf("Level 2", "Level 1", "Level 2", "Level 1"), (0..3).map { level(it) })
        // Target 1 starts the screen at Level 1 with an empty bar.
        assertEquals(0, progress(1))

        // Dropping the first star on target 1 uses it, so one star stays in the list.
        dragStar(0, 1)
        idleUntil { stars().childCount == 1 }
        assertEquals("Level 1", level(1))
        // One star fills half of the bar at this level: 0 goes to 50.
        assertEquals(50, progress(1))
    }

    @Test
    fun refusedClaimShowsTheReasonAndPutsTheStarBack() {
        goHome("refused@example.com")
        play("1", "1")
        openBonus()
        idleUntil { stars().childCount == 2 }

        // The screen still lists two stars, but the server no longer holds them.
        spendElsewhere("refused@example.com")
        dragStar(0, 1)
        // The server's result code is shown as the dialog title. The star goes back, so both stars
        // show again and target 1 gains no progress.
        assertEquals("Failure_No_Bonus_Star", awaitDialog())
        assertEquals(2, shownStars())
        assertEquals(0, progress(1))
    }

    @Test
    fun secondVisitListsEveryStarTheProfileHolds() {
        goHome("again@example.com")
        play("1", "1")
        openBonus()
        idleUntil { stars().childCount == 2 }

        click(R.id.header_button_back)
        awaitScreen(R.id.fragmentHome)
        openBonus()
        // The wait ends on the first row, and the exact count is then checked: both unspent stars
        // are listed again.
        idleUntil { stars().childCount > 0 }
        assertEquals(2, stars().childCount)
    }
}
