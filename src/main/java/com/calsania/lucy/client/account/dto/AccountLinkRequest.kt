/*
 * Body POSTed to /account/link, listing the external identities to attach, with AllowMove as a
 * flag.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/link", Method = "POST")
data class AccountLinkRequest(
    val DisplayName: String?,
    val ExternalIdentities: List<ExternalAuthenticationDto>,
    val AllowMove: Boolean
)
