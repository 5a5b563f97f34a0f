/*
 * Account user as returned by the account endpoints; email and facebookUserId may be null.
 */
package com.calsania.lucy.client.account.dto

data class UserDto(
    val id: String,
    val username: String,
    val displayName: String,
    val email: String?,
    val avatar: String,
    val isPasswordSet: Boolean,
    val facebookUserId: String?,
    val secretSalt: String
)
