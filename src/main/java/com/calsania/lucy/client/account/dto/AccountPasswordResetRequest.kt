/*
 * POST body to /account/password/reset, naming the account's email address.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/password/reset", Method = "POST")
data class AccountPasswordResetRequest(
    val Email: String
)
