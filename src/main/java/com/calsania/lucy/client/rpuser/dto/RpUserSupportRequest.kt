/*
 * POST body to /rpuser/support: the profile, a contact name and email, a subject and a message.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/support", Method = "POST")
data class RpUserSupportRequest(
    val profileId: String,
    val name: String,
    val email: String,
    val subject: String,
    val message: String
)
