/*
 * POST body to /account/unlink, listing the external identities to remove from the account, each
 * given by provider and id.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/unlink", Method = "POST")
data class AccountUnlinkRequest(
    val IdentitiesToRemove: List<ExternalIdentityLookupDto>
)
