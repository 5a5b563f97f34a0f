/*
 * Builds account service requests through the shared request factory and keeps the session state
 * that their responses return. Successful create and login responses go through HandleOnLogin,
 * which stores the response, the account secret and the user's salt, installs a new authenticator
 * on the factory and rebuilds the cached external identity list. Link, unlink and update replace
 * the user on the stored login response and rebuild that list. Logout clears the state whether the
 * call succeeds or fails. The hash that Login sends depends on the salt left by the previous login
 * or by UpdateUserSalt.
 */
package com.calsania.lucy.client.account

import com.google.common.io.BaseEncoding
import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.client.account.dto.AccountCreateRequest
import com.calsania.lucy.client.account.dto.AccountLinkRequest
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginRequest
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountLogoutRequest
import com.calsania.lucy.client.account.dto.AccountLogoutResponse
import com.calsania.lucy.client.account.dto.AccountPasswordResetRequest
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkRequest
import com.calsania.lucy.client.account.dto.AccountUnlinkResponse
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.account.dto.GetExternalIdentities
import com.calsania.lucy.client.social.dto.ExternalIdentityDto
import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

import com.google.common.hash.Hashing

import java.nio.charset.StandardCharsets

class AccountClient(private val _requestFactory: ServiceRequestFactory) : IAccountClient {
    /**
     * The last successful login response. It is null before any login and after logout, and its
     * user is replaced in place by link, unlink and update.
     */
    private var _response: AccountLoginResponse? = null
    override var NextUserId: String = ""
    /**
     * Set only through UpdateUserSalt. Login appends it to the secret before hashing, and
     * HandleOnLogin passes it to the authenticator.
     */
    override var NextSalt: String = ""
    override var AccountSecret: String = ""
    // TODO: is there a way to make this "readonly from outside" in kotlin?
    private val _externalIdentities = mutableListOf<ExternalIdentityDto>()
    override val LoginResponse get() = _response;
    override val ExternalIdentities: List<ExternalIdentityDto> get() = _externalIdentities

    /**
     * This does not reset NextUserId, NextSalt or the authenticator already installed on the
     * factory.
     */
    private fun ClearLoginInfo() {
        AccountSecret = "";
        _response = null;
        _externalIdentities.clear();
    }

    private fun HandleOnLogin(response: AccountLoginResponse) {
        // A response whose result is not "Success" leaves all state unchanged, even though the
        // success handler ran.
        if (response.result != "Success") return;

        _response = response;

        // The !! assertions throw if a successful response lacks a secret, user, token or expiry.
        // That happens after _response is assigned, so the state can be left partly updated.
        AccountSecret = response.accountSecret!!
        // This must run before the authenticator is built, because the constructor reads NextSalt.
        UpdateUserSalt(response.user!!.id, response.user!!.secretSalt);

        // Replacing the factory's authenticator means requests created after this point carry the
        // new session.
        _requestFactory.Authenticator = (AuthenticatorLucy(
            response.user!!.id,
            response.sessionToken!!,
            AccountSecret,
            NextSalt,
            response.relativeSessionTokenExpiry!!
        ));

        UpdateExternalIdentities()
    }

    /**
     * ExternalIdentities exposes this same list, so it is cleared and refilled in place and
     * readers see the change. If there is no response or user, the list ends empty.
     */
    private fun UpdateExternalIdentities() {
        _externalIdentities.clear()
        _response?.user?.let { it.GetExternalIdentities() }
            ?.let { _externalIdentities.addAll(it) }
    }

    override fun Create(
        displayName: String?,
        externalAuthentications: List<ExternalAuthenticationDto>,
        forceMove: Boolean
    ) = _requestFactory
        .Create<AccountLoginResponse>(AccountLoginResponse::class)
        .WithBody(AccountCreateRequest(DisplayName = displayName, ExternalIdentities = externalAuthentications, ForceMove = forceMove))
        .WithSuccessHandler { HandleOnLogin(it) }

    override fun Link(
        displayName: String?,
        externalAuthentications: List<ExternalAuthenticationDto>,
        allowMove: Boolean
    ) = _requestFactory
        .Create<AccountLinkResponse>(AccountLinkResponse::class)
        .WithBody(AccountLinkRequest(ExternalIdentities = externalAuthentications, AllowMove = allowMove, DisplayName = displayName))
        .WithSuccessHandler {
            // If no login response is stored, the assignment is skipped and the rebuild below
            // leaves the identity list empty.
            LoginResponse?.user = it.user /* this causes response mutable override */
            UpdateExternalIdentities()
        }

    /**
     * The secret plus NextSalt is hashed with SHA-256 and encoded as base64. The 32-byte digest
     * always yields 44 characters. Resolve is fixed to false here.
     */
    override fun Login(
        userId: String,
        accountSecret: String,
        externalAuthentications: List<ExternalAuthenticationDto>
    ) = _requestFactory
        .Create<AccountLoginResponse>(AccountLoginResponse::class)
        .WithBody(AccountLoginRequest(
            UserId = userId,
            Resolve = false,
            // digest of the given secret joined with the next salt, encoded as text
            AccountSecretHash = BaseEncoding.base64().encode(Hashing.sha256().hashString(accountSecret + NextSalt, StandardCharsets.UTF_8).asBytes()),
            ExternalIdentities = externalAuthentications
        ))
        .WithSuccessHandler { HandleOnLogin(it) }

    /**
     * No user id or secret hash is sent. The account is found by the external identity, and
     * isCreateAllowed is passed as Resolve.
     */
    override fun LoginExternalIdentity(
        identityProvider: String,
        externalUserId: String,
        authToken: String,
        isCreateAllowed: Boolean,
        externalAuthentications: List<ExternalAuthenticationDto>
    ) = _requestFactory
        .Create<AccountLoginResponse>(AccountLoginResponse::class)
        .WithBody(AccountLoginRequest(
            Resolve = isCreateAllowed,
            ExternalIdentity = ExternalAuthenticationDto(Provider = identityProvider, ExternalUserId = externalUserId, Token = authToken),
            ExternalIdentities = externalAuthentications
        ))
        .WithSuccessHandler { HandleOnLogin(it) }

    /**
     * Unlike Login, this sends the account secret itself, not a salted hash.
     */
    override fun LoginExternalIdentityResolve(
        provider: String,
        externalUserId: String,
        authToken: String,
        accountSecret: String
    ) = _requestFactory
        .Create<AccountLoginResponse>(AccountLoginResponse::class)
        .WithBody(AccountLoginRequest(
            AccountSecret = accountSecret,
            ExternalIdentity = ExternalAuthenticationDto(Provider = provider, ExternalUserId = externalUserId, Token = authToken)
        ))
        .WithSuccessHandler { HandleOnLogin(it) }

    /**
     * Clearing in both handlers means the local session is dropped even when the server call
     * fails.
     */
    override fun Logout() = _requestFactory
        .Create<AccountLogoutResponse>(AccountLogoutResponse::class)
        .WithBody(AccountLogoutRequest())
        .WithSuccessHandler { ClearLoginInfo() }
        .WithFailureHandler { _, _, _ -> ClearLoginInfo() }

    /**
     * There is no success handler, so this request leaves the client's state untouched.
     */
    override fun PasswordReset(
        email: String
    ) = _requestFactory
        .Create<AccountPasswordResetResponse>(AccountPasswordResetResponse::class)
        .WithBody(AccountPasswordResetRequest(Email = email))

    override fun Unlink(
        identitiesToRemove: List<ExternalIdentityLookupDto>
    ) = _requestFactory
        .Create<AccountUnlinkResponse>(AccountUnlinkResponse::class)
        .WithBody(AccountUnlinkRequest(IdentitiesToRemove = identitiesToRemove))
        .WithSuccessHandler {
            LoginResponse?.user = it.user /* this causes response mutable override */
            UpdateExternalIdentities()
        }

    override fun Update(request: AccountUpdateRequest) = _requestFactory
        .Create<AccountUpdateResponse>(AccountUpdateResponse::class)
        .WithBody(request)
        .WithSuccessHandler {
            LoginResponse?.user = it.user /* this causes response mutable override */
            UpdateExternalIdentities()
        }

    /**
     * HandleOnLogin calls this with the user's secret salt, and it can also be called from
     * outside.
     */
    override fun UpdateUserSalt(userId: String, salt: String) {
        this.NextUserId = userId;
        this.NextSalt = salt;
    }
}
