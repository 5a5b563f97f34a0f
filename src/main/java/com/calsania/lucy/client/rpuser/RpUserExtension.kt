/*
 * Maps a full user profile to its display form, carrying over only id, name and avatar.
 */
package com.calsania.lucy.client.rpuser

import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto

fun RpUserProfileDto.ToDisplay(): RpUserProfileDisplayDto {
    val dto = this
    return RpUserProfileDisplayDto(
        dto.id,
        dto.name,
        dto.avatar
    )
}
