/*
 * Keeps the user id, token, session start and session expiry, and is handed each Request through
 * Authenticate.
 */
package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

interface IAuthenticator {
    var UserId: String
    var UserToken: String
    var SessionStart: Date
    var SessionExpiry: Date

    fun Authenticate(request: Request)
}
