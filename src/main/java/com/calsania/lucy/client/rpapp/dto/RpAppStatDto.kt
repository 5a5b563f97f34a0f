package com.calsania.lucy.client.rpapp.dto

/**
 * duration is in milliseconds.
 */
data class RpAppStatDto(
    val appId: String,
    val duration: Int
)
