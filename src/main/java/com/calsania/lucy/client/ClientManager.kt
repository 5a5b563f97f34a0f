/*
 * Manages a client's account session and health check by wrapping the account and health-check
 * clients and saving login credentials in a preference store. Each operation builds a request,
 * attaches success and failure handlers, and runs it with Execute, passing results to caller
 * callbacks. Successful login or account creation writes the user id, secret, salt and session
 * token to preferences. Login reads them back, and Logout removes them. Identity and login status
 * come from the account client's cached LoginResponse rather than from preferences.
 */
package com.calsania.lucy.client

import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.healthcheck.IHealthcheckClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.request.IRequest
import app.core.preferences.PreferenceStore

class ClientManager(
  private val _preferences: PreferenceStore,
  override val healthcheckClient: IHealthcheckClient,
  override val accountClient: IAccountClient
) : IClientManager {

  /**
   * Removes the same four keys that UpdateLoginInfo writes, so storedUserId and storedUserSecret
   * read back as empty strings afterwards.
   */
  private fun ClearLoginInfo() {
    _preferences.remove("account.UserId")
    _preferences.remove("account.AccountSecret")
    _preferences.remove("account.SecretSalt")
    _preferences.remove("account.SessionToken")
  }

  private fun HandleOnLinkSuccess(result: AccountLinkResponse, onSuccess: (AccountLinkResponse) -> Unit) {
    onSuccess(result);
  }

  private fun HandleOnLinkFailure(requestInfo: IRequest, applicationCode: Int, description: String, onFailure: ((Int) -> Unit)) {
    onFailure(applicationCode)
  }

  /**
   * Shared by Login, account creation and LoginExternalIdentity. The callback receives every
   * response, but credentials are saved only when the result field equals "Success".
   */
  private fun HandleOnLoginSuccess(result: AccountLoginResponse, onSuccess: (AccountLoginResponse) -> Unit) {
    if (result.result == "Success") {
      // Credentials are stored before onSuccess runs, so the callback already sees the new
      // storedUserId and storedUserSecret.
      UpdateLoginInfo(result)
    }

    onSuccess(result)
  }

  private fun HandleOnLoginFailure(requestInfo: IRequest, applicationCode: Int, description: String, onFailure: ((Int) -> Unit)) {
    onFailure(applicationCode)
  }

  /**
   * A successful response must carry user, accountSecret and sessionToken; the !! operators throw
   * NullPointerException if any of them is null.
   */
  private fun UpdateLoginInfo(result: AccountLoginResponse) {
    _preferences.putString("account.UserId", result.user!!.id)
    _preferences.putString("account.AccountSecret", result.accountSecret!!)
    _preferences.putString("account.SecretSalt", result.user!!.secretSalt)
    _preferences.putString("account.SessionToken", result.sessionToken!!)
  }

  fun GetLoggedInIdentities(): List<ExternalAuthenticationDto> {
    return listOf()
  }

  //region IClientManager

  override val storedUserId: String
    get() = _preferences.getString("account.UserId", "")

  /**
   * Read from preferences on each access, defaulting to an empty string, which Login treats as
   * having no saved account.
   */
  override val storedUserSecret: String
    get() = _preferences.getString("account.AccountSecret", "")


  /**
   * These getters read the account client's cached LoginResponse, not preferences, and return an
   * empty string when there is no response or no user.
   */
  override val loginUserId: String
    get() {
      val response = accountClient.LoginResponse
      return response?.user?.id ?: ""
    }

  override val loginUserDisplayName: String
    get() {
      val response = accountClient.LoginResponse
      return response?.user?.displayName ?: ""
    }

  override val loginUserEmail: String
    get() {
      val response = accountClient.LoginResponse
      return response?.user?.email ?: ""
    }

  override fun Healthcheck(clientType: String, clientVersion: Int, onSuccess: (HealthcheckResponse) -> Unit, onFailure: (Int) -> Unit) {
    // storedUserId is an empty string when no account has been saved.
    healthcheckClient.Check(clientType, clientVersion, storedUserId)
      .WithSuccessHandler {
        result -> onSuccess(result)
      }
      .WithFailureHandler { _, applicationCode, _ ->
        onFailure(applicationCode)
      }
      .Execute()
  }

  /**
   * Requires both a logged-in user and at least one external identity. IsLinkedWith checks only
   * the identity list, not login status.
   */
  override fun IsLinked(): Boolean {
    return IsLoggedIn()
        && accountClient.ExternalIdentities.isNotEmpty()
  }

  override fun IsLinkedWith(provider: String): Boolean {
    return accountClient.ExternalIdentities.any { item -> item.provider == provider }
  }

  override fun IsLoggedIn(): Boolean {
    // Saved credentials alone do not count as logged in; a LoginResponse with a non-empty user id
    // is needed.
    return (loginUserId.isNotEmpty())
  }

  override fun Link(provider: String, id: String, token: String, allowMove: Boolean, onSuccess: (AccountLinkResponse) -> Unit, onFailure: (Int) -> Unit) {
    // The single provider identity is wrapped in a list, and null is passed as the first argument
    // to Link.
    val identities: List<ExternalAuthenticationDto> = listOf(ExternalAuthenticationDto(provider, id, token))
    accountClient.Link(null, identities, allowMove)
      .WithSuccessHandler { result ->
        HandleOnLinkSuccess(result, onSuccess)
      }
      .WithFailureHandler { requestInfo, applicationCode, description ->
        HandleOnLinkFailure(requestInfo, applicationCode, description, onFailure)
      }
      .Execute()
  }

  override fun Login(onSuccess: (AccountLoginResponse) -> Unit, onFailure: (Int) -> Unit) {
    val identities = GetLoggedInIdentities()
    // With a saved secret, the saved id and secret are used to log in. Otherwise a new account is
    // created. Both paths share the same handlers, so a new account's credentials are saved too.
    if (storedUserSecret.isNotEmpty()) {
      accountClient.Login(storedUserId, storedUserSecret, identities)
        .WithSuccessHandler { result ->
          HandleOnLoginSuccess(result, onSuccess)
        }
        .WithFailureHandler { requestInfo, applicationCode, description ->
          HandleOnLoginFailure(requestInfo, applicationCode, description, onFailure)
        }
        .Execute()
    }
    else {
        accountClient.Create(null, listOf(), false)
          .WithSuccessHandler { result ->
            HandleOnLoginSuccess(result, onSuccess)
          }
          .WithFailureHandler { requestInfo, applicationCode, description ->
            HandleOnLoginFailure(requestInfo, applicationCode, description, onFailure)
          }
          .Execute()
    }
  }

  /**
   * isCreateAllowed is passed straight to the account client. A successful result is saved just
   * like a normal login.
   */
  override fun LoginExternalIdentity(provider: String, id: String, token: String, isCreateAllowed: Boolean, onSuccess: (AccountLoginResponse) -> Unit, onFailure: (Int) -> Unit) {
    accountClient.LoginExternalIdentity(provider, id, token, isCreateAllowed, listOf())
      .WithSuccessHandler { result ->
        HandleOnLoginSuccess(result, onSuccess)
      }
      .WithFailureHandler { requestInfo, applicationCode, description ->
        HandleOnLoginFailure(requestInfo, applicationCode, description, onFailure)
      }
      .Execute()
  }

  override fun Logout(onSuccess: () -> Unit, onFailure: (Int) -> Unit) {
    // Nothing is sent when not logged in; the failure callback gets application code 0.
    if (!IsLoggedIn()) {
      onFailure(0)
    }
    else {
      // Saved credentials are cleared whether the server logout succeeds or fails, so the next
      // Login creates a new account.
      accountClient.Logout()
        .WithSuccessHandler {
          ClearLoginInfo()
          onSuccess()
        }
        .WithFailureHandler { _, applicationCode, _ ->
          ClearLoginInfo()
          onFailure(applicationCode)
        }
        .Execute()
    }
  }

  //endregion IClientManager
}
