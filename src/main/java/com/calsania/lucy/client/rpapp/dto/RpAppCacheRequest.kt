/*
 * GET to /rpapp/cache carrying a cacheId and a distribution.
 */
package com.calsania.lucy.client.rpapp.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpapp/cache", Method = "GET")
data class RpAppCacheRequest(
    val cacheId: String,
    val distribution: String
)
