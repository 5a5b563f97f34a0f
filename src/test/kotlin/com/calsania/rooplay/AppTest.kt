/*
 * Gives every UI test a running replacement server and a Robolectric MainActivity, plus helpers
 * that click or type and then run the main looper until the app reaches the expected state. The
 * server lives in the companion object and is shared by every test in the run: startServer creates
 * it once and resets two of its settings before each test, and stopServer drops it so a new one
 * starts. HTTP calls finish on worker threads, so waits go through idleUntil, which alternates
 * idling the looper with short sleeps. Setup helpers such as createAccount and subscriberWith call
 * the ServiceLocator's clients directly, without going through the screens.
 */
package com.calsania.rooplay

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.ReplacementServer
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.view.home.HomeFragment
import com.calsania.rooplay.view.home.HomeFragmentCombined
import net.dorlebex.rooplay.R
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI

/**
 * Base of the app's tests: the replacement server on the port of the app's client.BaseUri setting,
 * MainActivity under Robolectric, and helpers to drive its screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Set by launch and replaced by recreate. Every view helper reads through it, so launch must
     * come first.
     */
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    companion object {
        // Kept in the companion object, so it outlives each test instance JUnit creates and serves
        // every test until stopServer.
        var server: ReplacementServer? = null

        // Only the port of the client_BaseUri string is used, so the server listens on the port
        // the app's client sends to.
        fun port() = URI(RuntimeEnvironment.getApplication().getString(R.string.client_BaseUri)).port
    }

    @Before
    fun startServer() {
        // The server starts only once, and later tests reuse it instead of binding the port again.
        if (server == null) server = ReplacementServer(port()).also { it.start() }
        // Reset on every test, because a test may change them; PlayTest shortens sessionExpiry,
        // for instance.
        server!!.minClientVersion = 1
        server!!.sessionExpiry = "01:00:00"
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    @After
    fun closeActivity() {
        // A test that never launched has no activity to finish. idle then runs the posted finish
        // work.
        if (::activity.isInitialized) activity.finish()
        idle()
    }

    fun launch(): MainActivity {
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        return activity
    }

    /** A rotation: the activity is built again from its saved state. */
    fun recreate() {
        // The controller stays the same, but it now holds a new activity instance, so activity
        // must point at it.
        activity = controller.recreate().get()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [cond] holds; HTTP calls finish on worker threads. */
    fun idleUntil(cond: () -> Boolean) {
        // Ten seconds of wall time. The condition is checked right after each idle, so a met
        // condition returns without sleeping. The timeout message gives the current destination
        // and dialog title.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out on ${destination()}, dialog: ${dialogText()}")
            Thread.sleep(10)
        }
    }

    fun navController() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    /**
     * Null while the graph has no current destination.
     */
    fun destination() = navController().currentDestination?.id

    /** The fragment of the current destination. */
    fun screen(): Fragment = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /**
     * The cast throws when the current screen is not Home.
     */
    fun home() = screen() as HomeFragment

    /** A page of the current screen's pager (Home's tabs, profile creation's steps), once the pager has built it. */
    inline fun <reified T : Fragment> page(): View {
        // Inline and reified, so the check can test "is T". The wait ends only once a fragment of
        // that type has a view, because the pager builds its pages later. If there are two
        // fragments of type T, the first one is used.
        idleUntil { screen().childFragmentManager.fragments.any { it is T && it.view != null } }
        return screen().childFragmentManager.fragments.first { it is T }.requireView()
    }

    /**
     * Reads only the children the RecyclerView has laid out, which is why the tests ask for a tall
     * screen.
     */
    fun rowTexts(recycler: RecyclerView, id: Int) =
        (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The titles of the game tiles on Home's games page. */
    fun titles() = rowTexts(page<HomeFragmentCombined>().findViewById(R.id.recycler_app), R.id.app_item_title)

    fun selectTab(index: Int) {
        // Tabs are the children of layout_tabs in order, so index 0 is the first tab.
        view<ViewGroup>(R.id.layout_tabs).getChildAt(index).performClick()
        idle()
    }

    fun awaitScreen(id: Int) = idleUntil { destination() == id }

    /** The showing dialog, if any (the app's dialogs are DialogFragments). */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Null when no dialog is showing or the dialog has no label_title view.
     */
    fun dialogText(): String? = dialog()?.findViewById<TextView>(R.id.label_title)?.text?.toString()

    fun awaitDialog(): String {
        idleUntil { dialog() != null }
        // Returns an empty string when the showing dialog has no title label.
        return dialogText() ?: ""
    }

    fun clickInDialog(id: Int) {
        // The non-null assertion throws when no dialog is showing.
        dialog()!!.findViewById<View>(id).performClick()
        idle()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Sets the text without idling. Tests that need the text listeners' work done call idle
     * themselves, as the search test does.
     */
    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun services() = ServiceLocator.getInstance()

    /** A new non-subscriber reaches Home through the offer's Continue, with the guest profile selected. */
    fun goHome(email: String) {
        // createAccount leaves the client logged in before launch, so the app opens at the offer
        // screen instead of the intro.
        createAccount(email)
        launch()
        awaitScreen(R.id.fragmentInterstitial)
        click(R.id.button_continue)
        awaitScreen(R.id.fragmentHome)
        // Returns once all eight tiles the tests expect on Home are laid out.
        idleUntil { titles().size == 8 }
    }

    /** A subscribed account with the named profiles [names], avatar i+1 each; the app is not launched yet. */
    fun subscriberWith(email: String, vararg names: String) {
        createAccount(email)
        server!!.subscribe(email)
        var created = 0
        // InitUser's first callback creates the profiles, and each CreateProfile success adds one
        // to created. Profile i gets avatar i+1, so the second name gets "2".
        services().getOnline().InitUser({
            names.forEachIndexed { i, name ->
                services().getOnline().rpUser.CreateProfile(name, "1", (i + 1).toString(), listOf())
                    .WithSuccessHandler { created++ }.Execute()
            }
        }, {})
        // With no names, the wait ends on the first check.
        idleUntil { created == names.size }
    }

    /** Creates an email account through the app's own client; the client stores it as the logged-in one. */
    fun createAccount(email: String, password: String = "password1") {
        var done = false
        // done turns true only on a "Success" result, so a failed login makes idleUntil time out
        // after ten seconds.
        services().getClient().LoginExternalIdentity("Email", email, password, true, { done = it.result == "Success" }, {})
        idleUntil { done }
    }
}
