/*
 * Checks where start-up routes: a new user to the intro, a too-old client to the upgrade screen, a
 * server outage to a retrying error dialog, and a stored account by its subscription.
 */
package com.calsania.rooplay

import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun newUserGoesToIntroAndOldVersionToUpgrade() {
        launch()
        awaitScreen(R.id.fragmentIntro)

        // The minimum is raised between launches, so the second start alone is expected to find
        // the client too old.
        server!!.minClientVersion = 2
        launch()
        awaitScreen(R.id.fragmentUpgrade)
    }

    @Test
    fun serverDownShowsErrorAndDismissingRetries() {
        stopServer()
        launch()
        assertEquals(activity.getString(R.string.error_server_maintenance), awaitDialog())
        // A rotation asks the server again.
        recreate()
        assertEquals(activity.getString(R.string.error_server_maintenance), awaitDialog())

        // The server is back before the dialog is dismissed, so the retry that dismissing starts
        // succeeds and reaches the intro.
        startServer()
        clickInDialog(R.id.button_confirm)
        awaitScreen(R.id.fragmentIntro)
    }

    @Test
    fun storedAccountLogsInAndRoutesBySubscription() {
        createAccount("start@example.com")
        launch()
        awaitScreen(R.id.fragmentInterstitial)

        // Subscribing between launches changes the route from the interstitial to profile
        // selection.
        server!!.subscribe("start@example.com")
        launch()
        awaitScreen(R.id.fragmentProfileSelect)
    }
}
