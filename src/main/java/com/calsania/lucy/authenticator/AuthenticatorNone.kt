/*
 * Null-object authenticator: the user id and token are empty, both session dates are the epoch,
 * and Authenticate does nothing.
 */
package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

/**
 * Used until the first successful login: no session, so no headers are added.
 */
class AuthenticatorNone : IAuthenticator {
    override var UserId = ""
    override var UserToken = ""
    override var SessionStart = Date(0)
    override var SessionExpiry = Date(0)

    override fun Authenticate(request: Request) {
    }
}
