/*
 * The star total of a profile in one app.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileProgressAppDto(
    val appId: String,
    val starTotal: Int
)
