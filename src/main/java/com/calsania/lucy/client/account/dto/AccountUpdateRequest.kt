/*
 * POST body to /account/update; either email or password may be left null.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/update", Method = "POST")
data class AccountUpdateRequest(
    val email: String? = null,
    val password: String? = null
)
