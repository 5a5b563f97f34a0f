/*
 * Tests Home's games tab and profile tab for a guest and for a subscriber. It covers tile order
 * and lock badges, filtering by category and tag rows, search, the favourite tag, the skill tree
 * on the profile tab, switching profile and the year gate in front of settings. Every test first
 * reaches Home through goHome, or through subscriberWith and launch, then clicks views and reads
 * the laid-out rows.
 */
package com.calsania.rooplay

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.view.home.HomeFragmentCombined
import com.calsania.rooplay.view.home.HomeFragmentProfile
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.util.Calendar

// A tall screen, so every tile of a list is laid out.
@Config(qualifiers = "w480dp-h2400dp")
class HomeTest : AppTest() {

    private fun recycler(page: View, id: Int): RecyclerView = page.findViewById(id)

    // Category and tag rows take clicks on their icon.
    private fun clickRow(recycler: RecyclerView, position: Int) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // then throws.
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image_icon).performClick()
        idle()
    }

    @Test
    fun browseByCategoryAndTag() {
        goHome("browse@example.com")
        val games = page<HomeFragmentCombined>()
        val tiles = recycler(games, R.id.recycler_app)
        // Free games first: only the others carry the lock badge.
        assertEquals(listOf("Pipe Puzzle", "Word Hunt"), titles().take(2))
        // Tile 0 has no lock badge and tile 2 has one.
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById<View>(R.id.image_lock).visibility)
        assertEquals(View.VISIBLE, tiles.getChildAt(2).findViewById<View>(R.id.image_lock).visibility)
        // The star label of a game that has not been played reads "0/3".
        assertEquals("0/3", tiles.getChildAt(0).findViewById<TextView>(R.id.label_star).text.toString())
        // All, then Logic, Language, Math, Creativity by weight; tags All, Favourite, then by name.
        assertEquals(5, recycler(games, R.id.recycler_category).adapter!!.itemCount)
        assertEquals(10, recycler(games, R.id.recycler_tag).adapter!!.itemCount)

        // Position 3 is Math in the order given above, and it lists three games.
        clickRow(recycler(games, R.id.recycler_category), 3)
        assertEquals(setOf("Pipe Puzzle", "Count the Fish", "Shape Sorter"), titles().toSet())
        // Tag 8 narrows the Math list to one game, so the category filter and the tag filter
        // combine.
        clickRow(recycler(games, R.id.recycler_tag), 8)
        assertEquals(listOf("Shape Sorter"), titles())

        // Tag 7 together with Math matches nothing, and the empty-list label shows.
        clickRow(recycler(games, R.id.recycler_tag), 7)
        assertEquals(emptyList<String>(), titles())
        assertEquals(View.VISIBLE, games.findViewById<View>(R.id.label_no_games_found).visibility)
    }

    @Test
    fun searchListsMatchingTitlesUntilClosed() {
        goHome("search@example.com")
        click(R.id.button_search)
        // The upper-case query still matches "Count the Fish", so matching ignores case. The idle
        // lets the text listener filter the list.
        type(R.id.input_search, "FISH")
        idle()
        assertEquals(listOf("Count the Fish"), titles())

        // Closing search hides the search view and brings back all eight tiles.
        click(R.id.back_button)
        assertEquals(View.GONE, view<View>(R.id.view_search).visibility)
        assertEquals(8, titles().size)
    }

    @Test
    fun favouriteTagListsTheProfilesFavourites() {
        goHome("favourite@example.com")
        var added = false
        // The favourite is added through the client, not the screen. Tag row 1, Favourite, then
        // lists only game "5".
        services().getOnline().rpUser.UpdateFavouriteApp("5", "Add").WithSuccessHandler { added = true }.Execute()
        idleUntil { added }

        clickRow(recycler(page<HomeFragmentCombined>(), R.id.recycler_tag), 1)
        assertEquals(listOf("Count the Fish"), titles())
    }

    @Test
    fun profileTabShowsSkillsAndOpensTheirGames() {
        goHome("profile@example.com")
        selectTab(1)
        val profile = page<HomeFragmentProfile>()
        assertEquals("Guest", profile.findViewById<TextView>(R.id.label_profilename).text.toString())
        assertEquals("1.0.0-1", profile.findViewById<TextView>(R.id.label_version).text.toString())
        val skills = recycler(profile, R.id.recycler_category)
        // A guest with no plays shows Level 1 in all four skills.
        assertEquals(listOf("Level 1", "Level 1", "Level 1", "Level 1"), rowTexts(skills, R.id.label_level))

        val logic = skills.getChildAt(0)
        // Expanding the first skill lists its tags, and the second tag, Puzzles, is expanded next.
        logic.findViewById<View>(R.id.toggle_expand).performClick()
        idle()
        val tagRows = logic.findViewById<RecyclerView>(R.id.layout_tagheader)
        assertEquals(listOf("Memory", "Puzzles"), rowTexts(tagRows, R.id.label_title))
        // Puzzles holds Pipe Puzzle, a free game, so its tile opens the game card.
        tagRows.getChildAt(1).findViewById<View>(R.id.toggle_expand).performClick()
        idle()
        val tiles = tagRows.getChildAt(1).findViewById<RecyclerView>(R.id.recycler_content)
        tiles.getChildAt(0).findViewById<View>(R.id.image_game).performClick()
        idle()
        // The game card shows the game's title as the dialog title.
        assertEquals("Pipe Puzzle", awaitDialog())
    }

    @Test
    fun subscriberSwitchesProfileAfterConfirming() {
        subscriberWith("switch@example.com", "Ann")
        launch()
        awaitScreen(R.id.fragmentHome)
        selectTab(1)

        // For a subscriber, the signout button asks to confirm a profile switch, and confirming
        // goes to profile selection.
        page<HomeFragmentProfile>().findViewById<View>(R.id.button_signout).performClick()
        assertEquals("Switch profile?", awaitDialog())
        clickInDialog(R.id.button_confirm)
        awaitScreen(R.id.fragmentProfileSelect)
    }

    @Test
    fun settingsOpenBehindTheYearGate() {
        goHome("gate@example.com")
        click(R.id.button_settings)
        awaitScreen(R.id.fragmentAccountEdit)
        // The years are taken from the current year, so the ages stay 10 and 40 whenever the test
        // runs.
        val year = Calendar.getInstance().get(Calendar.YEAR)

        // A birth year that makes the user ten fails the check: an error dialog shows, and the
        // gate stays after it is confirmed.
        type(R.id.year_of_birth, (year - 10).toString())
        assertEquals(activity.getString(R.string.error_verification_failed), awaitDialog())
        clickInDialog(R.id.button_confirm)
        assertTrue(view<View>(R.id.year_of_birth).isShown)

        // A year forty back passes on typing alone, with no submit click: the gate hides and the
        // logout button shows.
        type(R.id.year_of_birth, (year - 40).toString())
        idle()
        assertTrue(!view<View>(R.id.year_of_birth).isShown)
        assertTrue(view<View>(R.id.button_account_logout).isShown)
    }
}
