/*
 * Plays games end to end: from a Home tile to the game card, the game screen, its menu and the
 * reward dialog, then back to Home, with or without an ad. config adds a MapConfig source to the
 * app's CompositeConfig while the test runs, so ads or whitelists can be switched on mid-test.
 * play fakes the page load and a touch, then moves the Robolectric clock forward by the play time.
 * recentAppIds selects the profile again so the recent list is read fresh from the server.
 */
package com.calsania.rooplay

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import app.bridge.JavaScriptBridge
import com.calsania.rooplay.view.home.HomeFragmentCombined
import e.d.config.CompositeConfig
import e.d.config.MapConfig
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// A tall screen, so every tile of a list is laid out.
@Config(qualifiers = "w480dp-h2400dp")
class PlayTest : AppTest() {

    private fun games() = page<HomeFragmentCombined>()

    private fun clickGame(title: String) {
        val tiles = games().findViewById<RecyclerView>(R.id.recycler_app)
        // The tile is taken at the title's index in titles(). A missing title gives -1, getChildAt
        // then returns null, and the click throws.
        tiles.getChildAt(titles().indexOf(title)).performClick()
        idle()
    }

    /**
     * Each call adds one more source. lockedGamesNeedAWhitelistedDevice sets ModelWhitelist twice
     * and expects the second value to apply.
     */
    private fun config(key: String, value: String) =
        (services().getConfig() as CompositeConfig).addSource(MapConfig().apply { this[key] = value })

    private fun awaitDialogWith(id: Int): Dialog {
        // Waits for a dialog that holds the given view, which tells the menu, reward and subscribe
        // dialogs apart by their content.
        idleUntil { dialog()?.findViewById<View>(id) != null }
        return dialog()!!
    }

    /**
     * Opens the game from its card; the page then loads and the player touches it and plays for [seconds].
     * Gives the address the game screen loaded.
     */
    private fun play(seconds: Long): String {
        clickInDialog(R.id.button_play)
        awaitScreen(R.id.fragmentGame)
        val webView = view<WebView>(R.id.web_game)
        // lastLoadedUrl is the address the game screen gave the WebView. Robolectric loads
        // nothing, so onPageFinished is called by hand.
        val url = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        idle()
        // A down event at (1, 1) stands for the player's first touch.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The clock is moved forward instead of sleeping. The tests use 61 seconds, which clears a
        // minute, and 30 seconds, which does not.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        return url
    }

    /** Leaves the game through its menu and waits for the reward dialog. */
    private fun leave(): Dialog {
        click(R.id.button_menu)
        awaitDialogWith(R.id.button_home)
        clickInDialog(R.id.button_home)
        return awaitDialogWith(R.id.goal_text)
    }

    private fun recentAppIds(): List<String> {
        val rpUser = services().getOnline().rpUser
        var selected = false
        // Selecting the profile again refreshes RecentAppIds before it is read.
        rpUser.SelectProfile(rpUser.profile.id).WithSuccessHandler { selected = true }.Execute()
        idleUntil { selected }
        return rpUser.RecentAppIds
    }

    @Test
    fun playAFreeGame() {
        // With ads on for unsubscribed players, this guest sees an ad after the reward.
        config("client.ShowAdsForUnsubscribedPlayers", "true")
        goHome("play@example.com")

        // The card: title, tile, skill tags and the favourite toggle.
        clickGame("Pipe Puzzle")
        assertEquals("Pipe Puzzle", awaitDialog())
        val card = dialog()!!
        assertEquals("0/3", card.findViewById<TextView>(R.id.label_star).text.toString())
        assertEquals(listOf("Puzzles", "Counting"), rowTexts(card.findViewById(R.id.recycler_tag_learn), R.id.label_title))
        card.findViewById<View>(R.id.button_favourite).performClick()
        // The toggle's change goes to the server. The wait ends once the client reports app "1" as
        // a favourite.
        idleUntil { services().getOnline().rpUser.IsFavouriteApp("1") }
        assertEquals(true, card.findViewById<ToggleButton>(R.id.button_favourite).isChecked)
        // Tag row 1 is Favourite, and it now lists only this game.
        games().findViewById<RecyclerView>(R.id.recycler_tag).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.image_icon).performClick()
        idle()
        assertEquals(listOf("Pipe Puzzle"), titles())

        // The game screen loads the game's own address, which is returned by play.
        assertEquals("https://games.example.com/pipe-puzzle/", play(61))
        // The game's own toggle starts from the favourite and changes it.
        val favourite = view<ToggleButton>(R.id.button_favourite)
        assertEquals(true, favourite.isChecked)
        favourite.performClick()
        idleUntil { !favourite.isChecked && !services().getOnline().rpUser.IsFavouriteApp("1") }
        // The game screen asks for sensor landscape, and Home puts the orientation back to SENSOR,
        // as checked after leaving.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val bridge = shadowOf(view<WebView>(R.id.web_game)).getJavascriptInterface("bridge") as JavaScriptBridge
        // The page's own messages that are no bridge calls are dropped.
        bridge.postMessage("score {1}")
        bridge.postMessage("state {\"level\": 2}")
        idle()

        // The menu: close returns to the game, the back key opens it again.
        click(R.id.button_menu)
        awaitDialogWith(R.id.button_close)
        clickInDialog(R.id.button_close)
        assertEquals(null, dialog())
        // The system back key opens the same menu that button_menu opens.
        activity.onBackPressedDispatcher.onBackPressed()
        awaitDialogWith(R.id.button_close)
        clickInDialog(R.id.button_close)

        // The reward: one star towards the day's 2 in Logic, XP in the game's two categories.
        val reward = leave()
        assertEquals("Earn 2 stars in Logic", reward.findViewById<TextView>(R.id.goal_text).text.toString())
        // The reward lists two star items and XP rows for the game's two categories, Logic and
        // Math.
        assertEquals(2, reward.findViewById<RecyclerView>(R.id.recycler_star).adapter!!.itemCount)
        assertEquals(listOf("Logic", "Math"), rowTexts(reward.findViewById(R.id.category_list), R.id.label_title))
        clickInDialog(R.id.button_continue)

        // The ad holds the game screen until it closes.
        idle()
        // After Continue, the ad dialog keeps the game screen current. Back on the ad dialog
        // closes it, and Home follows.
        assertEquals(R.id.fragmentGame, destination())
        dialog()!!.onBackPressed()
        awaitScreen(R.id.fragmentHome)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)

        // Sixty-one seconds of play makes game "1" a recently played game.
        assertEquals(listOf("1"), recentAppIds())
    }

    @Test
    fun rewardShowsWhileTheSessionRenews() {
        // Every request of a session in its last five minutes renews it; leaving sends two at once.
        server!!.sessionExpiry = "00:04:00"
        goHome("renewal@example.com")
        clickGame("Pipe Puzzle")
        awaitDialog()
        play(61)
        assertEquals("Earn 2 stars in Logic", leave().findViewById<TextView>(R.id.goal_text).text.toString())
    }

    @Test
    fun lockedGameOffersTheSubscription() {
        goHome("locked@example.com")
        clickGame("Memory Match")
        // For a non-subscriber, a locked game opens the subscribe dialog instead of its card.
        // Cancel closes it and stays on Home.
        awaitDialogWith(R.id.view_subscribe)
        clickInDialog(R.id.button_cancel)
        assertEquals(null, dialog())
        assertEquals(R.id.fragmentHome, destination())
    }

    @Test
    fun subscriberPlaysLockedGamesWithoutAds() {
        config("client.ShowAdsForUnsubscribedPlayers", "true")
        subscriberWith("subscriber@example.com", "Ann")
        launch()
        awaitScreen(R.id.fragmentHome)
        idleUntil { titles().size == 8 }
        clickGame("Memory Match")
        assertEquals("Memory Match", awaitDialog())

        // Less than a minute: not a recently played game.
        play(30)
        // Thirty seconds is under a minute, and a subscriber gets no ad, so Continue returns
        // straight to Home and the recent list stays empty.
        leave()
        clickInDialog(R.id.button_continue)
        assertEquals(R.id.fragmentHome, destination())
        assertEquals(emptyList<String>(), recentAppIds())
    }

    @Test
    fun lockedGamesNeedAWhitelistedDevice() {
        subscriberWith("whitelist@example.com", "Ann")
        launch()
        awaitScreen(R.id.fragmentHome)
        idleUntil { titles().size == 8 }
        // The device's manufacturer is in the list after a comma and a space, but the model is
        // not. The locked game then shows the error_manufacturer_locked dialog instead of its
        // card.
        config("client.ManufacturerWhitelist", "acme, " + Build.MANUFACTURER)
        config("client.ModelWhitelist", "acme")
        clickGame("Memory Match")
        assertEquals(activity.getString(R.string.error_manufacturer_locked), awaitDialog())
        clickInDialog(R.id.button_confirm)
        assertEquals(null, dialog())
        clickGame("Memory Match")
        awaitDialog()
        // A rotation closes it.
        recreate()
        // The rotation closes the error dialog, and the tiles are awaited again on the new
        // activity.
        assertEquals(null, dialog())
        idleUntil { titles().size == 8 }

        // Free games stay open.
        clickGame("Pipe Puzzle")
        // Free games open their card whatever the whitelists say.
        assertEquals("Pipe Puzzle", awaitDialog())
        clickInDialog(R.id.button_cancel)

        // With the device's model listed too, the locked game opens its card.
        config("client.ModelWhitelist", "acme," + Build.MODEL)
        clickGame("Memory Match")
        assertEquals("Memory Match", awaitDialog())
    }
}
