/*
 * Names the lowercase custom HTTP header keys that are used as map keys when adding request
 * headers and reading response headers.
 */
package com.calsania.lucy.servicerequest

object ServiceRequestHeader {
    const val XAccountSecret = "x-account-secret"
    const val XChecksum = "x-checksum"
    const val XClientType = "x-client-type"
    const val XClientVersion = "x-client-version"
    const val XExtAuthProvider = "x-auth-provider"
    const val XExtAuthToken = "x-auth-token"
    const val XExtAuthUserId = "x-auth-uid"
    const val XHttpErrorDescription = "x-http-error-description"
    const val XHttpErrorReason = "x-http-error-reason"
    const val XHttpErrorStatus = "x-http-error-status"
    /**
     * Create fills this header from IsMutingErrors as "true" or "false".
     */
    const val XHttpErrorsMute = "x-http-errors-mute"
    const val XHttpMethodOverride = "x-http-method-override"
    const val XRenewSessionToken = "x-session-renew-token"
    const val XRenewSessionUserId = "x-session-renew-uid"
    const val XServerVersion = "x-server-version"
    /**
     * Token, expiry and salt are read from the same response together to build a new
     * authenticator.
     */
    const val XSessionExpiry = "x-session-expiry"
    const val XSessionSalt = "x-session-salt"
    const val XSessionToken = "x-session-token"
}
