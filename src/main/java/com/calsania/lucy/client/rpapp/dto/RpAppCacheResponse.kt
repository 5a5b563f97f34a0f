package com.calsania.lucy.client.rpapp.dto

/**
 * cache is null when the cacheId sent is current.
 */
data class RpAppCacheResponse(
    val cache: RpAppCacheDto?
)
