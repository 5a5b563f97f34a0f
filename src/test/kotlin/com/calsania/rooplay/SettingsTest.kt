/*
 * Tests the account settings screen under Robolectric. Each test reaches Home, opens the settings
 * and passes the year-of-birth gate, in that order, because the gate covers the settings until it
 * is passed. From there the tests change the email and the password, open the store page, reach
 * the profiles and sign out. The refusal helper types the fields, clicks and reads the error
 * dialog, then dismisses it, so several refusals can run one after another on the same screen.
 */
package com.calsania.rooplay

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class SettingsTest : AppTest() {

    /** Reaches Home as [email] (a subscriber with a named profile when [subscriber]) and opens the settings. */
    private fun openSettings(email: String, subscriber: Boolean = false) {
        if (subscriber) subscriberWith(email, "Ann") else createAccount(email)
        launch()
        // Only an account without a subscription passes the interstitial before Home, so only that
        // path clicks Continue there.
        if (!subscriber) {
            awaitScreen(R.id.fragmentInterstitial)
            click(R.id.button_continue)
        }
        awaitScreen(R.id.fragmentHome)
        click(R.id.button_settings)
        awaitScreen(R.id.fragmentAccountEdit)
        passGate()
    }

    private fun passGate() {
        // The year is taken from the current year, so the age is always 40, and the gate is
        // expected to accept it. In year Y the test types Y-40. The idle lets the gate react to
        // the typed value.
        type(R.id.year_of_birth, (Calendar.getInstance().get(Calendar.YEAR) - 40).toString())
        idle()
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a button inside a
     * hidden container counts as not shown.
     */
    private fun shown(id: Int) = view<View>(id).isShown

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** Types each (field, text), clicks [button] and returns the error dialog's text after dismissing it. */
    private fun refusal(button: Int, vararg fields: Pair<Int, String>): String {
        fields.forEach { (id, value) -> type(id, value) }
        click(button)
        // The dialog is dismissed before returning, so the next refusal starts with no dialog
        // open.
        return awaitDialog().also { clickInDialog(R.id.button_confirm) }
    }

    private fun string(id: Int) = activity.getString(id)

    @Test
    fun nonSubscriberSeesTheEmailWithoutSubscriberButtons() {
        openSettings("settings-plain@example.com")
        assertEquals("settings-plain@example.com", text(R.id.label_account_email))
        // Back on the screen, the passed gate opens no keyboard.
        controller.pause().resume()
        idle()
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertTrue(shown(R.id.button_account_email_change) && shown(R.id.button_account_logout))
        assertFalse(shown(R.id.button_profiles) || shown(R.id.button_manage_subscription))
    }

    @Test
    fun subscriberManagesTheSubscriptionInTheStoreAndOpensProfiles() {
        openSettings("settings-member@example.com", subscriber = true)
        assertEquals("settings-member@example.com", text(R.id.label_account_email))
        assertTrue(shown(R.id.button_profiles) && shown(R.id.button_manage_subscription))

        click(R.id.button_manage_subscription)
        // nextStartedActivity gives the intent the activity tried to start, so the store link is
        // checked without anything being launched.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=net.dorlebex.rooplay", intent.dataString)

        click(R.id.button_profiles)
        awaitScreen(R.id.fragmentProfileSelect)
    }

    @Test
    fun changeEmailStoresAndShowsTheNewAddress() {
        openSettings("settings-old@example.com")
        click(R.id.button_account_email_change)
        awaitScreen(R.id.fragmentAccountEmailChange)
        assertEquals("settings-old@example.com", text(R.id.input_email_current))

        // The leading space and the capitals are expected to be removed: the address is stored
        // trimmed and lowercased.
        type(R.id.input_email_new, " Settings-New@Example.com")
        click(R.id.button_save)
        awaitScreen(R.id.fragmentAccountEdit)
        assertEquals("settings-new@example.com", services().getPreferences().getString("account.Email", ""))
        // The gate's view is made anew with the settings' view: it covers them again.
        assertTrue(shown(R.id.year_of_birth))
        passGate()
        assertEquals("settings-new@example.com", text(R.id.label_account_email))
    }

    @Test
    fun changeEmailRefusesInvalidSameAndTakenAddresses() {
        createAccount("settings-taken@example.com")
        openSettings("settings-mine@example.com")
        click(R.id.button_account_email_change)
        awaitScreen(R.id.fragmentAccountEmailChange)

        // Three refusals follow: a malformed address, the current address differing only in case
        // (counted as unchanged), and another account's address, whose message comes from the
        // server. The email must stay as it was.
        assertEquals(string(R.string.error_email_invalid), refusal(R.id.button_save, R.id.input_email_new to "settings-mine@"))
        assertEquals(string(R.string.error_email_unchanged), refusal(R.id.button_save, R.id.input_email_new to "Settings-Mine@example.com"))
        assertEquals("Email in use.", refusal(R.id.button_save, R.id.input_email_new to "settings-taken@example.com"))
        assertEquals(R.id.fragmentAccountEmailChange, destination())
        assertEquals("settings-mine@example.com", services().getClient().loginUserEmail)
    }

    @Test
    fun changePasswordTakesEffectAtTheNextLogin() {
        openSettings("settings-pass@example.com")
        click(R.id.button_account_password_change)
        awaitScreen(R.id.fragmentAccountPasswordChange)
        type(R.id.input_password_new, "newpassword")
        type(R.id.input_password_repeat, "newpassword")
        click(R.id.button_change)
        awaitScreen(R.id.fragmentAccountEdit)

        var result = ""
        // Logs in directly through the client with the new password; the callback fills [result],
        // and idleUntil waits until it is set.
        services().getClient().LoginExternalIdentity("Email", "settings-pass@example.com", "newpassword", false, { result = it.result }, {})
        idleUntil { result.isNotEmpty() }
        assertEquals("Success", result)
    }

    @Test
    fun changePasswordRefusesBadLengthsAndAMismatch() {
        openSettings("settings-weak@example.com")
        click(R.id.button_account_password_change)
        awaitScreen(R.id.fragmentAccountPasswordChange)
        val invalid = string(R.string.error_password_invalid)

        // A 7-character password and a 65-character one are both refused with the same message;
        // two different entries get the mismatch message instead.
        assertEquals(invalid, refusal(R.id.button_change, R.id.input_password_new to "short12", R.id.input_password_repeat to "short12"))
        val long = "p".repeat(65)
        assertEquals(invalid, refusal(R.id.button_change, R.id.input_password_new to long, R.id.input_password_repeat to long))
        assertEquals(string(R.string.error_password_unmatched),
            refusal(R.id.button_change, R.id.input_password_new to "password2", R.id.input_password_repeat to "password3"))
        assertEquals(R.id.fragmentAccountPasswordChange, destination())
    }

    @Test
    fun signOutClearsTheAccountAndTheNextStartShowsTheIntro() {
        openSettings("settings-out@example.com")
        click(R.id.button_account_logout)
        assertEquals("Sign out of this account?", awaitDialog())
        // Cancel keeps the account screen; only Confirm signs out.
        clickInDialog(R.id.button_cancel)
        assertEquals(R.id.fragmentAccountEdit, destination())

        click(R.id.button_account_logout)
        awaitDialog()
        clickInDialog(R.id.button_confirm)
        awaitScreen(R.id.fragmentIntro)
        // Signing out must leave an empty stored secret, which is why the relaunch lands on the
        // intro again.
        assertEquals("", services().getClient().storedUserSecret)

        launch()
        awaitScreen(R.id.fragmentIntro)
    }
}
