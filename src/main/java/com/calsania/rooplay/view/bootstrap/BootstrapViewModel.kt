/*
 * Runs the app's startup sequence: a server healthcheck, then a login chain of sign-in, user init,
 * subscription completion and profile selection, with each step calling the next from its success
 * handler. Both public entry points return at once while isCalling is true, then set it; the
 * handlers that end a call clear it again. Progress moves through 0, 25, 50, 75 and 100 as the
 * chain advances. Results reach the view through single-fire events, and all collaborators are
 * read from ServiceLocator once, at construction.
 */
package com.calsania.rooplay.view.bootstrap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import app.analytics.EventTracker
import e.d.b.strings.StringResources
import e.d.config.ConfigProvider
import e.d.contracts.Marker
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectResponse
import com.calsania.lucy.request.IRequest
import com.calsania.lucy.servicerequest.ServiceRequestStatus
import app.core.preferences.PreferenceStore
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.completeSubscription
import net.dorlebex.rooplay.R

class BootstrapViewModel : ViewModel() {
    private val localization : StringResources
    private val config: ConfigProvider
    private val preferences : PreferenceStore
    private val analytics: EventTracker
    private val billing: Marker
    private val client : IClientManager
    private val online : RooplayOnlineManager
    private val rpUser : RpUserClient
    private val rpSubscription : RpSubscriptionClient

    /**
     * Percent shown while starting up: 0 at healthcheck, 25 at login, 50 at user init, 75 at
     * subscription and 100 at profile selection.
     */
    private val _progress = MutableLiveData<Int>()
    /**
     * Starts with no value, so the `== true` guards treat a fresh instance as idle.
     */
    private val isCalling = MutableLiveData<Boolean>()
    private val _healthcheckSuccess = SingleLiveEvent<HealthcheckResponse>()
    private val _healthcheckFailure = SingleLiveEvent<ServiceError>()
    private val _loginSuccess = SingleLiveEvent<Unit>()
    private val _loginFailure = SingleLiveEvent<ServiceError>()

    init {
        this.localization = ServiceLocator.getInstance().getLocalization()
        this.config = ServiceLocator.getInstance().getConfig()
        this.preferences = ServiceLocator.getInstance().getPreferences()
        this.analytics = ServiceLocator.getInstance().analytics()
        this.billing = ServiceLocator.getInstance().getBilling()
        this.client = ServiceLocator.getInstance().getClient()
        this.online = ServiceLocator.getInstance().getOnline()
        this.rpUser = ServiceLocator.getInstance().getOnline().rpUser
        this.rpSubscription = ServiceLocator.getInstance().getOnline().rpSubscription
    }

    fun getProgress() = _progress as LiveData<Int>
    fun getLoginSuccess() = _loginSuccess as LiveData<Unit>
    fun getLoginFailure() = _loginFailure as LiveData<ServiceError>
    fun getHealthcheckSuccess() = _healthcheckSuccess as LiveData<HealthcheckResponse>
    fun getHealthcheckFailure() = _healthcheckFailure as LiveData<ServiceError>

    fun getIsCalling() = isCalling as LiveData<Boolean>

    /**
     * Moves on to profile selection only from the completeSubscription callback, after logging the
     * subscription state and the login email, which is sent as "N" when empty.
     */
    private fun checkSub() {
        _progress.value = 75
        completeSubscription(config, billing, rpSubscription) {
            analytics.trackEventWithValue("is_subscribed", if (rpSubscription.isSubscribed) "true" else "false")
            analytics.trackEventWithValue("email", if (client.loginUserEmail.isNotEmpty()) client.loginUserEmail else "N")

            selectProfile()
        }
    }

    private fun selectProfile() {
        _progress.value = 100

        // An empty id takes the shortcut below; any other value is sent to the server.
        val profileId = ServiceLocator.getInstance().getProfileStore().getProfileId()

        // With no stored profile id, login is reported as successful without selecting a profile.
        if (profileId.isEmpty()) {
            // Unit events carry no payload, so posting null is the success signal itself.
            _loginSuccess.value = null
            isCalling.setValue(false)
            return
        }

        // Only a result of exactly "Success" counts as login success; any other result is posted
        // with code 0 and the server's own text. A transport failure posts its error code with a
        // fixed message.
        rpUser.SelectProfile(profileId)
            .WithSuccessHandler { response: RpUserProfileSelectResponse ->
                if (response.result == "Success") {
                    _loginSuccess.value = null
                } else {
                    _loginFailure.value = ServiceError(0, response.result)
                }
                isCalling.setValue(false)
            }
            .WithFailureHandler { request: IRequest, errCode: Int, errMessage: String ->
                _loginFailure.value = ServiceError(errCode, "unknown error occurred")
                isCalling.setValue(false)
            }
            .Execute()
    }

    /**
     * The init response is not read; any success moves the chain on to the subscription step. A
     * failure ends the chain with the error code.
     */
    private fun userInit() {
        _progress.value = 50

        online.InitUser(
            { response: RpUserInitResponse ->
                checkSub()
            },
            { errorCode: Int ->
                isCalling.setValue(false)
                _loginFailure.value = ServiceError(errorCode, "Unexpected error occurred during sign in.")
            }
        )
    }

    /**
     * Ignored while another healthcheck or login is running, so repeated taps start only one call.
     */
    fun healthcheck() {
        if (isCalling.value == true) {
            return
        }
        isCalling.value = true
        _progress.value = 0

        val distribution = config.getString("client.Distribution", "googleplay")
        // toInt throws if the configured version is not a whole number, for example "1.2".
        val version = config.getString("client.Version", "0").toInt()

        // Both "Ok" and "NeedsUpgrade" go to the success event with the full response, so the
        // observer decides what to do about an upgrade. Any other result becomes a maintenance
        // error with code 0.
        client.Healthcheck(distribution, version, { response ->
            if (response.result == "Ok" || response.result == "NeedsUpgrade") {
                isCalling.value = false
                _healthcheckSuccess.value = response
            } else {
                isCalling.value = false
                _healthcheckFailure.value = ServiceError(0, localization.getString(R.string.error_server_maintenance))
            }
        }, { errorCode ->
            _healthcheckFailure.value = ServiceError(errorCode, if (errorCode != ServiceRequestStatus.ClientError) localization.getString(R.string.error_server_maintenance)
                                                                else localization.getString(R.string.error_server_maintenance))
            // The flag is cleared only after the failure event has been posted.
            isCalling.value = false
        })
    }

    /**
     * Shares the isCalling guard with healthcheck, so a login cannot start while a healthcheck is
     * running.
     */
    fun login() {
        if (isCalling.value == true) {
            return
        }
        isCalling.value = true
        _progress.value = 25

        client.Login({ response ->
            if (response.result == "Success") {
                // The flag stays set here because the rest of the chain clears it.
                userInit()
            } else {
                if (response.result == "Failure_Invalid_Login"
                    || response.result == "Failure_Invalid_Account_Secret"
                ) {
                    // Only these two results remove the saved account secret; other failures keep
                    // it.
                    preferences.remove("account.AccountSecret")
                }
                isCalling.value = false
                _loginFailure.value = ServiceError(0, response.result)
            }
        }, { errorCode ->
            isCalling.value = false
            // A transport failure keeps the stored secret and reports the code with a generic
            // message.
            _loginFailure.value = ServiceError(errorCode, "Unexpected error occurred during sign in.")
        })
    }
}
