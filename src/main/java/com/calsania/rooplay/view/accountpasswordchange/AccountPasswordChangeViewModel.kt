/*
 * Validates a new password and its repeat, then sends an account update through the client and
 * publishes progress, success and failure as LiveData. Call runs three checks in order: the
 * in-flight guard, the password rule, then the match. A local check that fails returns before the
 * progress flag is set, so no request goes out. The request is built with its success and failure
 * handlers attached and runs only on Execute.
 */
package com.calsania.rooplay.view.accountpasswordchange

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.isValidPassword
import net.dorlebex.rooplay.R

class AccountPasswordChangeViewModel : ViewModel() {

    private val localization = ServiceLocator.getInstance().getLocalization()
    private val analytics = ServiceLocator.getInstance().analytics()
    private val client: IClientManager = ServiceLocator.getInstance().getClient()

    val IsCalling: LiveData<Boolean>
        get() = _isCalling
    private val _isCalling = MutableLiveData<Boolean>()

    val CallSuccess: LiveData<AccountUpdateResponse>
        get() = _callSuccess
    private val _callSuccess = SingleLiveEvent<AccountUpdateResponse>()

    val CallFailure: LiveData<ServiceError>
        get() = _callFailure
    private val _callFailure = SingleLiveEvent<ServiceError>()

    fun Call(passwordNew: String, passwordRepeat: String) {
        // A flag that was never set (null) counts as not calling.
        if (_isCalling.value == true) return

        if (!isValidPassword(passwordNew)) {
            val description = localization.getString(R.string.error_password_invalid)
            // Code 0 marks a failure without a server error code. It is used for both local
            // validation errors and non-success results.
            _callFailure.value = ServiceError(0, description)
            return
        }

        if (passwordNew != passwordRepeat) {
            val description = localization.getString(R.string.error_password_unmatched)
            _callFailure.value = ServiceError(0, description)
            return
        }

        // The flag is set before the request is sent, so a second tap during the call returns at
        // the guard above.
        _isCalling.value = true

        client.accountClient
            .Update(
                AccountUpdateRequest(password = passwordNew)
            )
            .WithSuccessHandler { response ->
                analytics.trackEventWithParams(
                    "account_password_change",
                    mapOf(
                        Pair("result", response.result)
                    )
                )
                // Any result other than exactly "SUCCESS" is reported as a failure, with the raw
                // result string as its description.
                if (response.result == "SUCCESS") {
                    _callSuccess.value = response
                } else {
                    _callFailure.value = ServiceError(0, response.result)
                }
                // The flag is cleared after the outcome is published, so the fragment receives the
                // result before the progress bar hides.
                _isCalling.value = false
            }
            .WithFailureHandler { _, code, description ->
                _callFailure.value = ServiceError(code, description)
                _isCalling.value = false
            }
            .Execute()
    }

    fun Refresh() {
        // A call still in flight keeps the flag set.
        _isCalling.value = _isCalling.value ?: false
    }
}
