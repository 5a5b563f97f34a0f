/*
 * Drives account creation, login and password reset through the real screens, with AppTest's
 * replacement server answering. Each test launches a fresh activity and walks from the intro with
 * open, then types into the inputs and clicks. refusal types the input, clicks, reads the error
 * dialog's title and confirms it, so no dialog is left showing for the next attempt. Accounts that
 * a test needs to exist are made first with createAccount, through the app's own client, so the
 * server already knows the email when the screen submits it.
 */
package com.calsania.rooplay

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import net.dorlebex.rooplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /** Launches a new user's app and walks from the intro to the screen [button] leads to. */
    private fun open(button: Int, screen: Int) {
        // launch builds a new MainActivity on every call, and awaitScreen polls until the intro
        // destination is current, failing after ten seconds.
        launch()
        awaitScreen(R.id.fragmentIntro)
        click(button)
        awaitScreen(screen)
    }

    /** Types the credentials, clicks [button] and returns the error dialog's text after dismissing it. */
    private fun refusal(button: Int, email: String, password: String? = null): String {
        type(R.id.input_email, email)
        // Only the reset tests pass null, since they type just an email.
        if (password != null) type(R.id.input_password, password)
        click(button)
        // The dialog text is read before the confirm click. Confirming closes the dialog, so
        // dialog() is null again for the next refusal or the closing destination check.
        return awaitDialog().also { clickInDialog(R.id.button_confirm) }
    }

    private fun clickLink(text: String) {
        // Finds the ClickableSpan whose covered characters equal text exactly and calls its
        // onClick with the label, as a tap would. first throws NoSuchElementException if no span
        // covers that text.
        val label = view<TextView>(R.id.label_terms)
        val spanned = label.text as Spanned
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .first { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
            .onClick(label)
        // The click only posts its navigation, so the looper must run before the next screen is
        // current.
        idle()
    }

    private fun assertInfo(title: String, key: String) {
        // The page must show the title and exactly the HTML of data/<key>.html from the app's
        // assets, compared with what the WebView last got through loadDataWithBaseURL. For
        // example, key terms reads data/terms.html.
        awaitScreen(R.id.fragmentInfo)
        assertEquals(title, view<TextView>(R.id.header_label_title).text.toString())
        val page = activity.assets.open("data/$key.html").reader().readText()
        assertEquals(page, shadowOf(view<WebView>(R.id.text_content)).lastLoadDataWithBaseURL.data)
        // Back must lead to the agreement screen again, so the checkbox state read afterwards is
        // the one kept across the visit.
        click(R.id.header_button_back)
        awaitScreen(R.id.fragmentAccountCreateAgreement)
    }

    private fun string(id: Int) = activity.getString(id)

    @Test
    fun introLeadsToCreateAndLogin() {
        // Back from the agreement returns to the intro, and the intro's login button then opens
        // the login screen.
        open(R.id.button_account_create, R.id.fragmentAccountCreateAgreement)
        click(R.id.header_button_back)
        awaitScreen(R.id.fragmentIntro)
        click(R.id.button_account_login)
        awaitScreen(R.id.fragmentAccountLogin)
    }

    @Test
    fun agreementNeedsTheTermsAndLinksShowThePages() {
        open(R.id.button_account_create, R.id.fragmentAccountCreateAgreement)
        // Continue starts disabled, and ticking the terms box alone enables it.
        assertFalse(view<TextView>(R.id.button_continue).isEnabled)
        click(R.id.checkbox_terms)
        assertTrue(view<TextView>(R.id.button_continue).isEnabled)

        clickLink("Terms of Service")
        assertInfo("Terms of Service", "terms")
        // Continue is still enabled after the terms page, so the agreement keeps its checkbox
        // state across the visit.
        assertTrue(view<TextView>(R.id.button_continue).isEnabled)
        clickLink("Privacy Policy")
        assertInfo("Privacy Policy", "privacy")

        // The agree button ticks both the terms box and the newsletter box.
        click(R.id.button_agree)
        assertTrue(view<CheckBox>(R.id.checkbox_terms).isChecked && view<CheckBox>(R.id.checkbox_newsletter).isChecked)
    }

    @Test
    fun createAccountGoesToTheOffer() {
        open(R.id.button_account_create, R.id.fragmentAccountCreateAgreement)
        click(R.id.button_agree)
        click(R.id.button_continue)
        awaitScreen(R.id.fragmentAccountCreate)
        // The leading space and the capitals are gone in the loginUserEmail checked below, so the
        // email is trimmed and lowercased before it is sent.
        type(R.id.input_email, " New@Example.com")
        type(R.id.input_password, "password1")
        click(R.id.button_create_email)
        awaitScreen(R.id.fragmentInterstitial)
        assertEquals("new@example.com", services().getClient().loginUserEmail)
    }

    @Test
    fun createRefusesBadInputAndATakenEmail() {
        open(R.id.button_account_create, R.id.fragmentAccountCreateAgreement)
        click(R.id.button_agree)
        click(R.id.button_continue)
        awaitScreen(R.id.fragmentAccountCreate)
        // The account is made first, so only the last refusal depends on the server's taken check.
        createAccount("taken@example.com")

        // The first two refusals use the app's localized strings: "taken@" fails as an email and
        // "short" fails as a password. The third is the server's result code, shown as it came.
        assertEquals(string(R.string.error_email_invalid), refusal(R.id.button_create_email, "taken@", "password1"))
        assertEquals(string(R.string.error_password_invalid), refusal(R.id.button_create_email, "free@example.com", "short"))
        assertEquals("Failure_Email_Taken", refusal(R.id.button_create_email, "taken@example.com", "password1"))
        // After all three refusals the screen is still account creation.
        assertEquals(R.id.fragmentAccountCreate, destination())
    }

    @Test
    fun loginRoutesBySubscription() {
        open(R.id.button_account_login, R.id.fragmentAccountLogin)
        createAccount("login@example.com")
        // server is non-null because startServer ran before the test. With the subscription, login
        // leads to profile selection rather than to the offer reached in
        // createAccountGoesToTheOffer.
        server!!.subscribe("login@example.com")
        type(R.id.input_email, "login@example.com")
        type(R.id.input_password, "password1")
        click(R.id.button_login_email)
        awaitScreen(R.id.fragmentProfileSelect)
    }

    @Test
    fun loginRefusesBadInputAndWrongCredentials() {
        open(R.id.button_account_login, R.id.fragmentAccountLogin)
        createAccount("known@example.com")

        // A bare "known" fails as an email and an empty password fails locally. A wrong password
        // and an unknown email come back as the server's result codes.
        assertEquals(string(R.string.error_email_invalid), refusal(R.id.button_login_email, "known", "password1"))
        assertEquals(string(R.string.error_password_invalid), refusal(R.id.button_login_email, "known@example.com", ""))
        assertEquals("Failure_Invalid_Login", refusal(R.id.button_login_email, "known@example.com", "wrongpass"))
        assertEquals("Failure_Email_Not_Found", refusal(R.id.button_login_email, "unknown@example.com", "password1"))
        assertEquals(R.id.fragmentAccountLogin, destination())
    }

    @Test
    fun resetPasswordClosesOnTheAnswer() {
        open(R.id.button_account_login, R.id.fragmentAccountLogin)
        click(R.id.button_account_password_forgot)
        awaitScreen(R.id.fragmentAccountPasswordReset)
        type(R.id.input_email, "reset@example.com")
        click(R.id.button_reset)
        // The answer returns to login even though no account was made for this email.
        awaitScreen(R.id.fragmentAccountLogin)
    }

    @Test
    fun resetShowsErrorsInADialog() {
        open(R.id.button_account_login, R.id.fragmentAccountLogin)
        click(R.id.button_account_password_forgot)
        awaitScreen(R.id.fragmentAccountPasswordReset)
        assertEquals(string(R.string.error_email_invalid), refusal(R.id.button_reset, "reset@"))

        // With the server stopped the request fails, and the dialog only has to show some text;
        // its wording is not checked. stopServer clears the shared server, so the next test's
        // startServer starts a new one.
        stopServer()
        assertTrue(refusal(R.id.button_reset, "reset@example.com").isNotEmpty())
        assertEquals(R.id.fragmentAccountPasswordReset, destination())
    }
}
