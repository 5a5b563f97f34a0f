/*
 * Validates a requested new email address and sends it to the account service, exposing progress
 * and outcome as LiveData. changeEmail first normalises the input. It rejects an invalid or
 * unchanged address locally through callFailure, without making a request. Otherwise it sets
 * isCalling, issues the Update call, and both handlers post an outcome before clearing the flag.
 * The isCalling flag also blocks a second submission while a request is pending. Dependencies come
 * from ServiceLocator when the model is constructed.
 */
package com.calsania.rooplay.view.accountemailchange

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.request.ApplicationCode
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.isValidEmail
import com.calsania.rooplay.error.ServiceError
import net.dorlebex.rooplay.R

class AccountEmailChangeViewModel() : ViewModel() {

    private val preferences = ServiceLocator.getInstance().getPreferences()
    private val localization = ServiceLocator.getInstance().getLocalization()
    private val analytics = ServiceLocator.getInstance().analytics()
    private val client: IClientManager = ServiceLocator.getInstance().getClient()

    /**
     * This field has no initial value, so it stays null until refresh() or the first call sets it.
     */
    private val _isCalling = MutableLiveData<Boolean>()
    /**
     * Both outcome channels are single events, so each result reaches an observer only once.
     */
    private val _callSuccess = SingleLiveEvent<AccountUpdateResponse>()
    private val _callFailure = SingleLiveEvent<ServiceError>()

    val isCalling: LiveData<Boolean>
        get() = _isCalling
    val callSuccess: LiveData<AccountUpdateResponse>
        get() = _callSuccess
    val callFailure: LiveData<ServiceError>
        get() = _callFailure

    fun changeEmail(emailNew: String) {
        // A tap while a request is pending returns without any effect, while a null or false value
        // lets the call proceed.
        if (_isCalling.value == true) {
            // Already started
            return
        }

        val email = emailNew.trim().lowercase()
        if (!isValidEmail(email)) {
            // Local validation errors use code 0 because no service call was made.
            _callFailure.value =
                ServiceError(code = 0, description = localization.getString(R.string.error_email_invalid))
            return
        }

        if (email == client.loginUserEmail) {
            _callFailure.value =
                ServiceError(code = 0, description = localization.getString(R.string.error_email_unchanged))
            return
        }

        // The flag is set before the request is built, so repeated taps hit the guard above.
        _isCalling.value = true

        val data = AccountUpdateRequest(
            email = email
        )

        client.accountClient
            .Update(data)
            .WithSuccessHandler { it ->
                analytics.trackEventWithParams(
                    "account_email_change",
                    mapOf("result" to it.result)
                )

                // Any result string other than "SUCCESS" is reported as a failure, with that
                // string used as the error description.
                if (it.result == "SUCCESS") {
                    // This stores client.loginUserEmail as it reads at this point, not the local
                    // email variable.
                    preferences.putString("account.Email", client.loginUserEmail)
                    this._callSuccess.value = it
                } else {
                    this._callFailure.value =
                        ServiceError(code = 0, description = it.result)
                }

                // The flag is cleared only after an outcome has been posted, in both branches.
                _isCalling.value = false
            }
            .WithFailureHandler { method, code, content ->
                this._callFailure.value =
                    ServiceError(
                        code = code,
                        description = if (code == ApplicationCode.AccountsEmailTaken)
                            "Email in use."
                        else localization.getString(R.string.error_unknown)
                    )

                _isCalling.value = false
            }.Execute()
    }

    fun refresh() {
        // A call still in flight keeps the flag set.
        _isCalling.value = _isCalling.value ?: false
    }
}
