/*
 * Runs an email sign-in as a chain of callbacks. Credentials are checked, the client logs in with
 * the "Email" provider, and the online user is initialised. Subscription state is then completed
 * and sent to analytics, and finally a stored profile is selected if one exists. Each step starts
 * the next only from its own success callback, and the busy flag stays raised until whichever step
 * ends the chain posts a success or ServiceError event.
 */
package com.calsania.rooplay.view.accountlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.completeSubscription
import com.calsania.rooplay.util.isValidEmail
import com.calsania.rooplay.util.logLogin
import com.calsania.rooplay.util.logUserProperties
import com.calsania.rooplay.error.ServiceError
import net.dorlebex.rooplay.R

class AccountLoginViewModel : ViewModel() {
    private val config = ServiceLocator.getInstance().getConfig()
    private val resources = ServiceLocator.getInstance().getLocalization()
    private val analytics = ServiceLocator.getInstance().analytics()
    private val billing = ServiceLocator.getInstance().getBilling()
    private val client: IClientManager = ServiceLocator.getInstance().getClient()
    private val online: RooplayOnlineManager = ServiceLocator.getInstance().getOnline()
    private val rpUser: RpUserClient = ServiceLocator.getInstance().getOnline().rpUser
    private val rpSubscription: RpSubscriptionClient =
        ServiceLocator.getInstance().getOnline().rpSubscription

    /**
     * True from the start of a login until a failure handler or the final success step sets it
     * false; null before the first login or Refresh.
     */
    private val _isCalling = MutableLiveData<Boolean>()
    /**
     * Carries no data, so it is fired by setting the value to null.
     */
    private val _callSuccess = SingleLiveEvent<Unit>()
    private val _callFailure = SingleLiveEvent<ServiceError>()

    val CallFailure: LiveData<ServiceError>
        get() = _callFailure
    val CallSuccess: LiveData<Unit>
        get() = _callSuccess
    val IsCalling: LiveData<Boolean>
        get() = _isCalling

    /**
     * Analytics records "true" or "false" for the subscription and the login email, or "N" when it
     * is empty, before profile selection.
     */
    private fun CheckSub() {
        completeSubscription(config, billing, rpSubscription,
            onComplete = { ->
                analytics.trackEventWithValue("is_subscribed", if (rpSubscription.isSubscribed) "true" else "false")
                analytics.trackEventWithValue("email", if (client.loginUserEmail.isNotEmpty()) client.loginUserEmail else "N")
                SelectProfile()
            })
    }

    private fun SelectProfile() {
        val profileId = ServiceLocator.getInstance().getProfileStore().getProfileId()
        // No stored profile: nothing to select, the login is complete
        if (profileId.isEmpty()) {
            _callSuccess.value = null
            _isCalling.value = false
            return
        }
        // Any result other than "Success" is reported with code 0 and the result text as the
        // message.
        rpUser.SelectProfile(profileId)
            .WithSuccessHandler { response ->
                if (response.result == "Success") _callSuccess.value = null
                else _callFailure.value = ServiceError(0, response.result)
                _isCalling.value = false
            }
            .WithFailureHandler { _, httpStatusCode, _ ->
                _callFailure.value = ServiceError(httpStatusCode, "unknown error occurred")
                _isCalling.value = false
            }
            .Execute()
    }

    private fun UserInit() {
        // The first lambda continues the chain; the second reports the HTTP status and ends the
        // call.
        online.InitUser({ CheckSub() },
            { httpStatusCode ->
                _callFailure.value =
                    ServiceError(httpStatusCode, "Unexpected error occurred during sign in.")
                _isCalling.value = false
            })
    }

    fun LoginEmail(email: String, password: String) {
        // Ignored while a login is running, so a double tap sends no second request.
        if (_isCalling.value == true) return
        val mEmail = email.trim().lowercase()
        if (!isValidEmail(mEmail)) {
            // Validation errors use code 0 with a localised message and leave the busy flag
            // untouched.
            _callFailure.value = ServiceError(0,
                resources.getString(R.string.error_email_invalid))
            return
        }
        if (password.isEmpty()) {
            _callFailure.value = ServiceError(0,
                resources.getString(R.string.error_password_invalid))
            return
        }
        Login("Email", mEmail, password)
    }

    /**
     * Writing the value re-delivers it to observers, and a flag that was never set becomes false.
     */
    fun Refresh() {
        // Keeps the busy flag of a pending call, so a rebuilt screen cannot start a second one.
        _isCalling.value = _isCalling.value ?: false
    }

    private fun Login(provider: String, id: String, token: String) {
        if (_isCalling.value == true) return
        _isCalling.value = true
        // On "Success" the user properties and provider are logged before UserInit; any other
        // result ends the call with code 0.
        client.LoginExternalIdentity(provider, id, token, false,
            { response ->
                if (response.result == "Success") {
                    logUserProperties()
                    logLogin(provider)
                    UserInit()
                } else {
                    _callFailure.value = ServiceError(0, response.result)
                    _isCalling.value = false
                }
            },
            { httpStatusCode ->
                _callFailure.value =
                    ServiceError(httpStatusCode, "Unexpected error occurred during sign in.")
                _isCalling.value = false
            })
    }
}
