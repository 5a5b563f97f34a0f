/*
 * Defines application result codes as integer constants, separate from HTTP status: zero means
 * none, 1000 onward covers session tokens, 10000 onward covers accounts.
 */
package com.calsania.lucy.request

object ApplicationCode {
    const val None: Int = 0

    const val SessionTokenRequired      = 1000
    const val SessionTokenInvalid       = 1001
    const val SessionTokenExpired       = 1002
    const val SessionRemoved            = 1003

    /* 10000 series is for accounts flow */
    const val AccountsUserDoesNotExists             = 10000
    const val AccountsEmailTaken                    = 10005
    const val AccountsEmailDoesNotExists            = 10006
    const val AccountsInvalidLogin                  = 10008
    const val AccountsInvalidAccountSecret          = 10011
    const val AccountsExternalUserDoesNotExists     = 10012

    /**
     * PasswordInvalid sits in the 20000 range, outside the accounts series.
     */
    const val PasswordInvalid       = 20006
}
