/*
 * An external identity, given by provider and id, with the user behind it.
 */
package com.calsania.lucy.client.social.dto

import com.calsania.lucy.client.account.dto.UserInfoDto

data class ExternalIdentityDto(
    val provider: String,
    val id: String,
    val userInfo: UserInfoDto
)
