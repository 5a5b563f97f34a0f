/*
 * Provider and id pair that identifies an external identity.
 */
package com.calsania.lucy.client.social.dto

data class ExternalIdentityLookupDto(
    val provider: String,
    val id: String
)
