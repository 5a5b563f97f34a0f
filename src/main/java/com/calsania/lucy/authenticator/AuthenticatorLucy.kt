/*
 * Holds one session's credentials and decides for each request how to authenticate it. The
 * constructor takes the current time as the session start. It adds a duration parsed from a
 * colon-separated time span to get the expiry. Authenticate then attaches the session token. If
 * the expiry falls within the renewal window, it instead attaches the user ID plus a salted hash
 * of the user token.
 */
package com.calsania.lucy.authenticator

import com.google.common.io.BaseEncoding
import com.calsania.lucy.request.Request
import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets
import java.util.Date
import kotlin.math.pow

class AuthenticatorLucy(userId: String, sessionToken: String, userToken: String, renewalSalt: String, relativeSessionExpiry: String) : IAuthenticator {
    override var UserId = ""
    override var UserToken = ""
    override var SessionStart = Date(0)
    override var SessionExpiry = Date(0)
    var SessionToken = ""
    var RenewalSalt = ""

    private val SESSION_RENEW_WINDOW = 300000 //5 minutes, in milliseconds

    init{
        // Start and expiry are both derived from this single captured instant, so their difference
        // equals the parsed duration exactly.
        val startTime = System.currentTimeMillis()
        val durationMilliseconds = ParseTimeSpan(relativeSessionExpiry)

        UserId = userId
        UserToken = userToken
        SessionStart = Date(startTime)
        SessionExpiry = Date(startTime + durationMilliseconds)
        SessionToken = sessionToken
        RenewalSalt = renewalSalt
    }

    //Parses a time span in the format 'hours:min:sec.fraction' into milliseconds
    private fun ParseTimeSpan(timeSpan: String): Long {
        var calculatedMs = 0L
        val relativeSessionExpiryParts = timeSpan.split(".")

        //check fractional part, scaled down to milliseconds
        if(relativeSessionExpiryParts.size == 2)
            // The fraction digits are scaled by 0.0001 and truncated, so ".5000000" adds 500 ms.
            calculatedMs += (relativeSessionExpiryParts[1].toInt() * .0001).toInt()

        // After reversing, index 0 is seconds, 1 is minutes and 2 is hours, so "01:30:15" gives
        // 15000 + 1800000 + 3600000 = 5415000 ms.
        val expiryTimestampParts = relativeSessionExpiryParts[0].split(":").take(3).reversed()
        for(i in expiryTimestampParts.indices)
        {
            val multiplier = 60.0.pow(i)
            val offset = expiryTimestampParts[i].toInt() * multiplier

            //Millisecond conversion
            calculatedMs += (offset * 1000).toLong()
        }

        return calculatedMs
    }

    override fun Authenticate(request: Request) {
        //If the session expires within the renewal window, do a token-renew...
        if(Date(System.currentTimeMillis() + SESSION_RENEW_WINDOW) > SessionExpiry)
        { //Session is about to expire, do token renewal
            // The renewal token is SHA-256 over the user token followed by the salt,
            // Base64-encoded, and this branch does not send the session token.
            val secureToken = UserToken + RenewalSalt
            val hashFunction = Hashing.sha256()
            val renewalHash = hashFunction.hashString(secureToken, StandardCharsets.UTF_8)
            val renewalHashString = BaseEncoding.base64().encode(renewalHash.asBytes())

            request.WithHeader("x-session-renew-uid", UserId)
                .WithHeader("x-session-renew-token", renewalHashString)
        }
        else
        { //Session is fine, just send token...
            request.WithHeader("x-session-token", SessionToken)
        }
    }
}
