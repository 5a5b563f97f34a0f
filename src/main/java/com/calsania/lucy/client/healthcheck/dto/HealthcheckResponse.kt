package com.calsania.lucy.client.healthcheck.dto

/**
 * result is "Ok", "NeedsUpgrade" or anything else for maintenance.
 */
data class HealthcheckResponse(
    val result: String,
    val loginSalt: String
)
