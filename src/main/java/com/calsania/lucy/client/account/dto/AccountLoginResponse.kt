package com.calsania.lucy.client.account.dto

/**
 * user, accountSecret, sessionToken and relativeSessionTokenExpiry are all set when result is
 * "Success".
 */
data class AccountLoginResponse(
    val result: String,
    var user: UserDto?,
    val accountSecret: String?,
    val sessionToken: String?,
    val relativeSessionTokenExpiry: String?
)
