package com.calsania.lucy.client.account

import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountLogoutResponse
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkResponse
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.social.dto.ExternalIdentityDto
import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.servicerequest.IServiceRequest

/**
 * Every call except UpdateUserSalt returns an IServiceRequest typed by its response. LoginResponse
 * is null while no login response is known. Create's forceMove and Link's allowMove both govern
 * whether external identities already in use by another account may be moved here. UpdateUserSalt
 * returns nothing, and its description ties it to subsequent logins, the same role given to
 * NextUserId and NextSalt.
 */
interface IAccountClient {
    /// Current account secret
    val AccountSecret: String
    /// External identities of this account
    val ExternalIdentities: List<ExternalIdentityDto>
    /// Last known Login Response
    val LoginResponse: AccountLoginResponse?
    /// Salt used for the next session
    val NextSalt: String
    /// User ID used for the next session
    val NextUserId: String

    /**
     * Create account
     * @param displayName optional display name to use
     * @param externalAuthentications id tokens from external identities
     * @param forceMove whether external identities already in use may be moved to this account
     */
    fun Create(
        displayName: String?,
        externalAuthentications: List<ExternalAuthenticationDto>,
        forceMove: Boolean
    ): IServiceRequest<AccountLoginResponse>

    /**
     * Link external identities with an account
     * @param displayName optional display name to use
     * @param externalAuthentications An array of external authentication ids (from the client's identity providers)
     * @param allowMove Whether the supplied ids may be moved from another account
     */
    fun Link(
        displayName: String?,
        externalAuthentications: List<ExternalAuthenticationDto>,
        allowMove: Boolean
    ): IServiceRequest<AccountLinkResponse>

    /**
     * Perform Account Login
     * @param userId The user identity to query for login
     * @param accountSecret The account secret to login against
     * @param externalAuthentications An array of external authentication ids (from the client's identity providers)
     */
    fun Login(
        userId: String,
        accountSecret: String,
        externalAuthentications: List<ExternalAuthenticationDto>
    ): IServiceRequest<AccountLoginResponse>

    /**
     * Login using external auth servers and token
     * @param identityProvider The external identity provider
     * @param externalUserId The user's ID at the identity provider
     * @param authToken The token resolved from the SDK of the identity provider
     * @param isCreateAllowed Whether account creation is allowed
     * @param externalAuthentications An array of external authentication ids (from the client's identity providers)
     */
    fun LoginExternalIdentity(
        identityProvider: String,
        externalUserId: String,
        authToken: String,
        isCreateAllowed: Boolean,
        externalAuthentications: List<ExternalAuthenticationDto>
    ): IServiceRequest<AccountLoginResponse>

    /**
     * Login using external auth servers and token
     * @param provider The external identity provider
     * @param externalUserId The user's ID at the identity provider
     * @param authToken The token resolved from the SDK of the identity provider
     * @param accountSecret The account secret to login against
     */
    fun LoginExternalIdentityResolve(
        provider: String,
        externalUserId: String,
        authToken: String,
        accountSecret: String
    ): IServiceRequest<AccountLoginResponse>

    /**
     * Logs the user out explicitly
     */
    fun Logout(): IServiceRequest<AccountLogoutResponse>

    /**
     * Attempt to reset password
     * @param email Email to reset the password for
     */
    fun PasswordReset(email: String): IServiceRequest<AccountPasswordResetResponse>

    /**
     * Unlink external identities
     */
    fun Unlink(identitiesToRemove: List<ExternalIdentityLookupDto>): IServiceRequest<AccountUnlinkResponse>

    /**
     * Update some number of account attributes
     */
    fun Update(request: AccountUpdateRequest): IServiceRequest<AccountUpdateResponse>

    /**
     * Updates user salt for subsequent logins
     */
    fun UpdateUserSalt(userId: String, salt: String)
}
