/*
 * Drives the password-reset screen. requestReset normalises and checks the email, then sends it to
 * the account client, while isBusy, resetResult and errors report progress and outcome to the
 * view. _isBusy is set before the call and cleared by both the success and failure handlers.
 * load() starts it at false. Results and errors are SingleLiveEvents, so each value is delivered
 * once rather than replayed to a new observer.
 */
package com.calsania.rooplay.view.accountpasswordreset

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.isValidEmail
import net.dorlebex.rooplay.R

class AccountPasswordResetViewModel : ViewModel() {

    private val localization = ServiceLocator.getInstance().getLocalization()
    private val client: IClientManager = ServiceLocator.getInstance().getClient()

    private val _isBusy = MutableLiveData<Boolean>()
    private val _resetResult = SingleLiveEvent<AccountPasswordResetResponse>()
    private val _errors = SingleLiveEvent<ServiceError>()

    fun isBusy(): LiveData<Boolean> = _isBusy

    // Fires on any response, whatever its result.
    fun resetResult(): LiveData<AccountPasswordResetResponse> = _resetResult

    fun errors(): LiveData<ServiceError> = _errors

    fun load() {
        _isBusy.value = false
    }

    fun requestReset(emailInput: String) {
        // Ignores a repeated tap while a request is in flight.
        if (_isBusy.value == true) return

        val email = emailInput.trim().lowercase()
        if (!isValidEmail(email)) {
            // Code 0 marks a local validation error. No request is sent and _isBusy is left
            // unchanged.
            _errors.value = ServiceError(0, localization.getString(R.string.error_email_invalid))
            return
        }

        // _isBusy is set before the call, so a tap during the request is dropped by the guard
        // above.
        _isBusy.value = true
        client.accountClient
            .PasswordReset(email)
            .WithSuccessHandler { response ->
                _resetResult.value = response
                _isBusy.value = false
            }
            .WithFailureHandler { _, code, description ->
                _errors.value = ServiceError(code, description)
                _isBusy.value = false
            }
            .Execute()
    }
}
