/*
 * Gives callers a stable id and a running flag, even before a request is built. Request and
 * Response are lateinit, so reading either before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.calsania.lucy.request

/**
 * Holds the request that the last Execute built and the response parsed from it on success; its id is that
 * request's id (the given one before any Execute), and whether it is still queued or running is asked of isRunning.
 */
class RequestHandle<TResponse : Any>(private val initialId: Long, private val isRunning: (Long) -> Boolean) : IRequestHandle<TResponse> {
    val Id: Long
        get() = if (::Request.isInitialized) Request.Id else initialId

    val IsRunning: Boolean
        get() = isRunning(Id)

    override lateinit var Request: IRequest

    override lateinit var Response: TResponse
}
