/*
 * Response to an account update: a result string and the user.
 */
package com.calsania.lucy.client.account.dto

data class AccountUpdateResponse(
    val result: String,
    val user: UserDto
)
