/*
 * Response to an unlink request, holding the returned user.
 */
package com.calsania.lucy.client.account.dto

data class AccountUnlinkResponse(
    val user: UserDto
)
