package com.calsania.lucy.request

/**
 * Pairs the underlying request with a response whose type depends on the operation.
 */
interface IRequestHandle<TResponse> {
    // request
    val Request: IRequest

    // operation specific response
    val Response: TResponse
}
