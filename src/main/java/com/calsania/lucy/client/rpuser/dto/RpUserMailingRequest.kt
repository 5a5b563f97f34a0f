/*
 * POST body to /rpuser/mailing: a recaptcha token and an email.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/rpuser/mailing", Method = "POST")
data class RpUserMailingRequest(
    val recaptcha: String,
    val email: String
)
