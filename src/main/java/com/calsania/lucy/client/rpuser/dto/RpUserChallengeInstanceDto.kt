package com.calsania.lucy.client.rpuser.dto

/**
 * dateEnd is formatted yyyy-MM-dd'T'HH:mm:ss.SSS.
 */
data class RpUserChallengeInstanceDto(
    val starTotal: Int,
    val dateEnd: String
)
