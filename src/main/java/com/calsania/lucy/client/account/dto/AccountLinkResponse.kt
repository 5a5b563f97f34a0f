/*
 * Response to an account link request, holding the returned user.
 */
package com.calsania.lucy.client.account.dto

data class AccountLinkResponse(
    val user: UserDto
)
