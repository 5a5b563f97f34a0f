/*
 * Names HTTP status codes as integer constants, grouped into success, client error and server
 * error ranges, for comparing against a request's StatusCode.
 */
package com.calsania.lucy.http

object HttpStatus {
    // positive
    const val Ok = 200
    const val Created = 201

    // negative
    const val BadRequest = 400
    const val Unauthorized = 401
    const val Forbidden = 403
    const val NotFound = 404
    const val MethodNotAllowed = 405
    const val NotAcceptable = 406
    const val RequestTimeout = 408

    // server errors
    const val ServerInternalError = 500
    const val ServerNotImplemented = 501
    const val ServerBadGateway = 502
    const val ServerServiceUnavailable = 503
    const val ServerGatewayTimeout = 504
    /**
     * 410 lies in the 4xx range, alongside NotFound.
     */
    const val Gone = 410 // not found plus gone
}
