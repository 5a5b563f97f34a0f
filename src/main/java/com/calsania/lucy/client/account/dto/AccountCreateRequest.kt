/*
 * Body POSTed to /account/create: an optional display name, external identities and the ForceMove
 * flag.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/create", Method = "POST")
data class AccountCreateRequest(
    val DisplayName: String?,
    val ExternalIdentities: List<ExternalAuthenticationDto>,
    val ForceMove: Boolean
)
