/*
 * Public subset of a user: id, names and avatar.
 */
package com.calsania.lucy.client.account.dto

data class UserInfoDto(
    val id: String,
    val username: String,
    val displayName: String,
    val avatar: String
)
