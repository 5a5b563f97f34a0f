/*
 * Client-side failures use negative codes, and zero means no status.
 */
package com.calsania.lucy.servicerequest

object ServiceRequestStatus {
    const val ClientError = -100
    const val ClientUnknownError = -101
    const val ClientNullOrEmptyServerResponseError = -102
    const val None = 0
}
