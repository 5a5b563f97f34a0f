/*
 * Result state of a request; None means neither success nor failure is recorded.
 */
package com.calsania.lucy.request

enum class RequestOutcome {
    None,
    Success,
    Failure
}
