package com.calsania.lucy.request

/**
 * Holds the request that the last Execute built and the response parsed from it on success; whether
 * that request is still queued or running is asked of isRunning.
 */
class RequestHandle<TResponse : Any>(val Id: Long, private val isRunning: (Long) -> Boolean) : IRequestHandle<TResponse> {
    val IsRunning: Boolean
        get() = isRunning(Request.Id)

    override lateinit var Request: IRequest

    override lateinit var Response: TResponse
}
