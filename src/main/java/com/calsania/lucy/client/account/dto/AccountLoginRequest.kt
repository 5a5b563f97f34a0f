package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

/**
 * Login by user id and secret hash, by external identity, or resolving an external identity with
 * the account secret: each caller sets its own fields, nulls are not sent.
 */
@RoutePath(Uri = "/account/login", Method = "POST")
data class AccountLoginRequest(
    val UserId: String? = null,
    val AccountSecret: String? = null,
    val AccountSecretHash: String? = null,
    val Resolve: Boolean = false,
    val ExternalIdentity: ExternalAuthenticationDto? = null,
    val ExternalIdentities: List<ExternalAuthenticationDto> = emptyList()
)
