package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferDefDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto

/**
 * cache is null when the cacheId sent is current.
 */
data class RpUserInitResponse(
    val isSubscribed: Boolean,
    val cache: RpAppCacheDto?,
    val userProfiles: List<RpUserProfileDisplayDto>,
    val userAgeDefs: List<RpUserAgeDefDto>,
    val userAvatarDefs: List<RpUserAvatarDefDto>,
    val userInterestDefs: List<RpUserInterestDefDto>,
    val offerDefs: List<RpOfferDefDto>,
    val offerInstances: List<RpOfferInstanceDto>
)
