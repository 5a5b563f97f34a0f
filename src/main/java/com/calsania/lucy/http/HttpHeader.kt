/*
 * Holds HTTP header names as lowercase string constants, matching the keys Request.WithHeader
 * stores after lowercasing any name.
 */
package com.calsania.lucy.http

object HttpHeader {
    // standard ones
    const val ContentEncoding = "content-encoding"
    const val ContentType = "content-type"
    const val AcceptEncoding = "accept-encoding"
    const val IfModifiedSince = "if-modified-since"
    const val LastModified = "last-modified"
    const val UserAgent = "user-agent"
}
