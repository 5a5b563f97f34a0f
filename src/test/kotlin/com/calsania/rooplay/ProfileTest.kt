/*
 * Drives the profile screens end to end under Robolectric and checks what the UI and the online
 * user hold afterwards. The private helpers find views inside a page or a list row, click them and
 * idle, so that each assertion sees the settled result of the click before it. A row must be bound
 * before it can be clicked or read. The tests cover creating a profile page by page, selecting and
 * storing a named profile, a failed selection, and a non-subscriber who is refused profile
 * creation.
 */
package com.calsania.rooplay

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calsania.rooplay.view.profilecreate.ProfileCreateFragmentAge
import com.calsania.rooplay.view.profilecreate.ProfileCreateFragmentAvatar
import com.calsania.rooplay.view.profilecreate.ProfileCreateFragmentInterest
import com.calsania.rooplay.view.profilecreate.ProfileCreateFragmentName
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so every row of a list is laid out.
@Config(qualifiers = "w480dp-h2400dp")
class ProfileTest : AppTest() {

    /**
     * Idling after the click lets the page change, navigation or request started by the click
     * finish before the caller asserts anything.
     */
    private fun clickIn(page: View, id: Int) {
        page.findViewById<View>(id).performClick()
        idle()
    }

    private fun rows(page: View, id: Int): RecyclerView = page.findViewById(id)

    /**
     * The `!!` throws a NullPointerException when the row at [position] is not bound, for example
     * when it lies off screen. With no [id] the whole row is clicked; otherwise a child view is
     * clicked, such as the icon of an avatar or interest row.
     */
    private fun clickRow(recycler: RecyclerView, position: Int, id: Int? = null) {
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) row else row.findViewById(id)).performClick()
        idle()
    }

    /**
     * Walks child views, not adapter positions, so the indices it returns match positions only
     * while the list is laid out from its first row. For example, clicking age row 1 yields [1].
     */
    private fun selected(recycler: RecyclerView) = (0 until recycler.childCount)
        .filter { recycler.getChildAt(it).findViewById<View>(R.id.image_selection).visibility == View.VISIBLE }

    /**
     * Gives the checked button's index among the group's children, which the test compares with
     * page numbers 0 to 3.
     */
    private fun checkedPage() = view<RadioGroup>(R.id.radio_page).let { it.indexOfChild(it.findViewById(it.checkedRadioButtonId)) }

    private fun profileRows() = view<RecyclerView>(R.id.layout_profile)

    @Test
    fun subscriberCreatesAProfilePageByPage() {
        subscriberWith("create@example.com", "Ben", "Cid")
        launch()
        awaitScreen(R.id.fragmentProfileSelect)
        click(R.id.button_add)
        awaitScreen(R.id.fragmentProfileCreate)

        // Without a name the pages still move on, and the server refuses the profile at the end.
        clickIn(page<ProfileCreateFragmentName>(), R.id.button_continue)
        // The test expects an empty name not to block the name page: the group moves on to page 1,
        // the age page.
        assertEquals(1, checkedPage())
        clickIn(page<ProfileCreateFragmentAge>(), R.id.button_continue)
        clickIn(page<ProfileCreateFragmentAvatar>(), R.id.button_continue)
        // The interest page is page 3, and Continue there submits the whole profile.
        assertEquals(3, checkedPage())
        clickIn(page<ProfileCreateFragmentInterest>(), R.id.button_continue)
        // The dialog is expected to show the refusal's result code as it stands, not a translated
        // message.
        assertEquals("Failure_Name_Required", awaitDialog())
        clickInDialog(R.id.button_confirm)

        // The pager follows the radio group back to the name.
        click(R.id.radio_page_name)
        // Checking a radio button moves the pager as well, here to item 0, so the name can be
        // typed.
        assertEquals(0, view<ViewPager2>(R.id.pager_profile).currentItem)
        type(R.id.input_name, "Ann")
        clickIn(page<ProfileCreateFragmentName>(), R.id.button_continue)

        val ages = rows(page<ProfileCreateFragmentAge>(), R.id.layout_age)
        assertEquals(listOf("3-4", "5-6", "7-8", "9-10"),
            (0 until ages.childCount).map { ages.getChildAt(it).findViewById<TextView>(R.id.label_title).text.toString() })
        // Clicks the whole row for "5-6", which is expected to become the only selected age.
        clickRow(ages, 1)
        assertEquals(listOf(1), selected(ages))
        clickIn(page<ProfileCreateFragmentAge>(), R.id.button_continue)

        val avatars = rows(page<ProfileCreateFragmentAvatar>(), R.id.layout_avatar)
        clickRow(avatars, 2, R.id.image_icon)
        assertEquals(listOf(2), selected(avatars))
        clickIn(page<ProfileCreateFragmentAvatar>(), R.id.button_continue)

        val interests = rows(page<ProfileCreateFragmentInterest>(), R.id.layout_interest)
        clickRow(interests, 0, R.id.image_icon)
        clickRow(interests, 3, R.id.image_icon)
        // Clicking interest 0 a second time clears it, so only interest 3 stays selected.
        clickRow(interests, 0, R.id.image_icon)
        assertEquals(listOf(3), selected(interests))
        clickIn(page<ProfileCreateFragmentInterest>(), R.id.button_continue)
        awaitScreen(R.id.fragmentHome)

        val profile = services().getOnline().rpUser.profile
        // The profile that was created is read back from the online user; the third avatar row is
        // expected to carry the avatar id "3".
        assertEquals("Ann" to "3", profile.name to profile.avatar)
        // Stored: with three named profiles nothing else would pick it.
        assertEquals(profile.id, services().getProfileStore().getProfileId())
    }

    @Test
    fun subscriberSelectsANamedProfile() {
        subscriberWith("select@example.com", "Ann", "Ben")
        launch()
        awaitScreen(R.id.fragmentProfileSelect)
        // The rows appear only after the profiles have loaded, so the test waits until both are
        // bound before reading them.
        idleUntil { profileRows().childCount == 2 }
        val rows = profileRows()
        assertEquals(listOf("Ann", "Ben"), (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.label_name).text.toString() })
        // The shadow's createdFromResId is the resource the drawable was loaded from, so this
        // checks which icon each row shows.
        assertEquals(listOf(R.drawable.icon_avatar_1, R.drawable.icon_avatar_2),
            (0 until 2).map { shadowOf(rows.getChildAt(it).findViewById<ImageView>(R.id.image_avatar).drawable).createdFromResId })

        clickRow(rows, 1)
        awaitScreen(R.id.fragmentHome)
        val ben = services().getOnline().rpUser.profile
        assertEquals("Ben", ben.name)

        // The choice is stored: the next start selects it again and goes home.
        launch()
        awaitScreen(R.id.fragmentHome)
        assertEquals(ben.id, services().getOnline().rpUser.profile.id)
    }

    @Test
    fun failedSelectionShowsAnErrorAndStays() {
        subscriberWith("fail@example.com", "Ann", "Ben")
        launch()
        awaitScreen(R.id.fragmentProfileSelect)
        idleUntil { profileRows().childCount == 2 }

        // With the server stopped, the select request fails; the test expects a generic error
        // dialog and no navigation.
        stopServer()
        clickRow(profileRows(), 0)
        assertEquals("unknown error occurred", awaitDialog())
        assertEquals(R.id.fragmentProfileSelect, destination())
    }

    @Test
    fun nonSubscriberIsOfferedButMayNotCreateProfiles() {
        createAccount("guest@example.com")
        launch()
        awaitScreen(R.id.fragmentInterstitial)
        // The purchase buttons start nothing that subscribes.
        click(R.id.button_subscribe_monthly)
        click(R.id.button_subscribe_yearly)
        assertEquals(R.id.fragmentInterstitial, destination())
        assertFalse(services().getOnline().rpSubscription.isSubscribed)
        click(R.id.button_continue)
        awaitScreen(R.id.fragmentHome)

        // Home offers profile switching to subscribers only; ProfileSelect guards Add itself, so the
        // test takes Home's switch-profile action.
        navController().navigate(R.id.action_fragmentHome_to_fragmentProfileSelect)
        awaitScreen(R.id.fragmentProfileSelect)
        // The guest profile has no name, so the list is empty.
        assertEquals(View.VISIBLE, view<View>(R.id.label_subtitle).visibility)
        click(R.id.button_add)
        // Add is refused with a dialog, and after it is dismissed the screen stays on profile
        // selection.
        assertEquals("Must be a subscriber to create user profiles.", awaitDialog())
        clickInDialog(R.id.button_confirm)
        assertEquals(R.id.fragmentProfileSelect, destination())
    }
}
