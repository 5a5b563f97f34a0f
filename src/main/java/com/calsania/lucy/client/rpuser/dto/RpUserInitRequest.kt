/*
 * POST body to /rpuser/init with a distribution and a cacheId.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/init", Method = "POST")
data class RpUserInitRequest(
    val distribution: String,
    val cacheId: String
)
