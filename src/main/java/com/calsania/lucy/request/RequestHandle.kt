package com.calsania.lucy.request

/**
 * Identifies one executed request; whether it is still queued or running is asked of isRunning.
 * The request and its response are delivered to the handlers only, so the handle keeps neither.
 */
class RequestHandle<TResponse>(val Id: Long, private val isRunning: (Long) -> Boolean) : IRequestHandle<TResponse> {
    val IsRunning: Boolean
        get() = isRunning(Id)

    override val Request: IRequest
        get() = throw UnsupportedOperationException("the request is passed to the handlers only")

    override val Response: TResponse
        get() = throw UnsupportedOperationException("the response is passed to the handlers only")
}
