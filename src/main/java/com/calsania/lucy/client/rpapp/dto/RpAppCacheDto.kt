/*
 * Full catalogue snapshot, identified by cacheId and distribution, in the shape
 * RpAppCache.UpdateCache loads.
 */
package com.calsania.lucy.client.rpapp.dto

data class RpAppCacheDto(
    val cacheId: String,
    val distribution: String,
    val apps: List<RpAppDto>,
    val categories: List<RpAppCategoryDto>,
    val tags: List<RpAppTagDto>,
    val freeAppIds: List<String>
)
