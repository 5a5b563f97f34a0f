/*
 * Creates an account from an email and password or another identity provider, then sets up the
 * user, reports subscription data and selects a stored profile. CreateEmail normalizes and
 * validates the input before handing off to Create. Create logs in the identity; on success it
 * records analytics and calls initUser. initUser leads to sendSubscriptionStatus and then
 * selectProfile, which emits the final success or failure. The private isCalling flag is set in
 * Create and cleared on each shown success and failure branch, so it also blocks repeat calls
 * while a request is in flight.
 */
package com.calsania.rooplay.view.accountcreate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.completeSubscription
import com.calsania.rooplay.util.isValidEmail
import com.calsania.rooplay.util.isValidPassword
import com.calsania.rooplay.util.logSignUp
import com.calsania.rooplay.util.logUserProperties
import com.calsania.rooplay.error.ServiceError
import net.dorlebex.rooplay.R

class AccountCreateViewModel : ViewModel() {

    private val config = ServiceLocator.getInstance().getConfig()
    private val loc = ServiceLocator.getInstance().getLocalization()
    private val analytics = ServiceLocator.getInstance().analytics()
    private val billing = ServiceLocator.getInstance().getBilling()

    private val client = ServiceLocator.getInstance().getClient()
    private val online = ServiceLocator.getInstance().getOnline()
    private val rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val rpSubscription = ServiceLocator.getInstance().getOnline().rpSubscription

    /**
     * Null until the first Create or Refresh; the guards only treat an exact true as busy.
     */
    private val isCalling = MutableLiveData<Boolean>()
    /**
     * This is a Unit event, so success is signalled by posting null, not by any payload.
     */
    private val callSuccess = SingleLiveEvent<Unit>()
    private val callFailure = SingleLiveEvent<ServiceError>()

    // Checks the subscription state first, then reports it and selects the profile
    private fun sendSubscriptionStatus() {
        completeSubscription(config, billing, rpSubscription) {
            analytics.trackEventWithValue(
                "is_subscribed",
                if (rpSubscription.isSubscribed) "true" else "false"
            )

            analytics.trackEventWithValue(
                "email",
                if (client.loginUserEmail.isNotEmpty()) client.loginUserEmail else "N"
            )

            selectProfile()
        }
    }

    private fun selectProfile() {
        val profileId = ServiceLocator.getInstance().getProfileStore().getProfileId()
        // With no stored profile id, the flow reports success without making a server call.
        if (profileId.isEmpty()) {
            callSuccess.value = null
            isCalling.value = false
        } else {
            rpUser.SelectProfile(profileId)
                .WithSuccessHandler { response ->
                    if (response.result == "Success") {
                        callSuccess.value = null
                    } else {
                        callFailure.value = ServiceError(0, response.result)
                    }
                    isCalling.value = false
                }
                .WithFailureHandler { _, statusCode, statusMessage ->
                    callFailure.value = ServiceError(statusCode, "unknown error occurred")
                    isCalling.value = false
                }.Execute()
        }
    }

    private fun initUser() {
        // The first callback continues the chain on success; the second reports the failure code
        // and releases the busy flag.
        online.InitUser({ sendSubscriptionStatus() },
            { code ->
                callFailure.value =
                    ServiceError(
                        code,
                        "Unexpected error occurred during sign up."
                    )
                isCalling.value = false
            })

    }

    fun CreateEmail(email: String, password: String) {
        // Validation failures below post an error without ever setting the busy flag.
        if (isCalling.value == true) return

        val emailInput = email.trim().lowercase()

        if (!isValidEmail(emailInput)) {
            callFailure.value =
                ServiceError(
                    0,
                    loc.getString(R.string.error_email_invalid)
                )
        } else if (!isValidPassword(password)) {
            callFailure.value =
                ServiceError(
                    0,
                    loc.getString(R.string.error_password_invalid)
                )

        } else {
            // For email sign-up, the provider is "Email", the normalized email is the id and the
            // password is the token.
            Create("Email", emailInput, password)
        }
    }

    fun Refresh() {
        // A call still pending keeps the busy flag.
        isCalling.value = isCalling.value ?: false
    }

    val CallSuccess: LiveData<Unit>
        get() = callSuccess

    val CallFailure: LiveData<ServiceError>
        get() = callFailure

    val IsCalling: LiveData<Boolean>
        get() = isCalling

    fun Create(provider: String, id: String, token: String) {
        // Drops the call while another request is running, so the funnel event is not tracked
        // twice.
        if (isCalling.value == true) return

        isCalling.value = true
        analytics.trackEventWithParams("funnel_ftue_createaccount", emptyMap())

        client.LoginExternalIdentity(
            provider,
            id,
            token,
            true,
            { accountLoginResponse ->
                if (accountLoginResponse.result == "Success") {
                    // User properties and the sign-up event are logged before user initialization
                    // begins, whatever its outcome.
                    logUserProperties()
                    logSignUp(provider)
                    initUser()
                } else {
                    // The server's result text is shown as the message with code 0, the same
                    // convention selectProfile uses.
                    callFailure.value =
                        ServiceError(
                            0,
                            accountLoginResponse.result
                        )
                    isCalling.value = false
                }
            },
            { code -> //login request failure
                callFailure.value =
                    ServiceError(
                        code,
                        "Unexpected error occurred during sign up."
                    )
                isCalling.value = false
            })
    }
}
