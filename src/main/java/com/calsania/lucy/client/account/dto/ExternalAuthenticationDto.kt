/*
 * An external provider's user id and token, as sent in account requests.
 */
package com.calsania.lucy.client.account.dto

data class ExternalAuthenticationDto(
    val Provider: String,
    val ExternalUserId: String,
    val Token: String
)
