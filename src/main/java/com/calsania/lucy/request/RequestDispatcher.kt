package com.calsania.lucy.request

import com.calsania.lucy.http.IHttpProvider

// The request dispatcher only runs one request at a time. Requests are queued and
// executed in order, each one starting once the previous one has completed.
class RequestDispatcher(private val _httpProvider: IHttpProvider) {
    private val _requestQueue = mutableListOf<Request>()

    fun Dispatch(request: Request) {
        _requestQueue.add(request)

        // The queue head is the running request; start only if the queue was empty before this
        // add.
        if (_requestQueue.size == 1) {
            this.Execute(request)
        }
    }

    fun IsRequestRunning(requestId: Long): Boolean {
        // Also true for requests still waiting in the queue, not only the one executing.
        return _requestQueue.any { request -> request.Id == requestId }
    }

    private fun Execute(request: Request) {
        _httpProvider.Call(
            request.Method,
            request.EndpointUrlWithQueryString,
            request.Headers,
            // TODO Implementar parametro de content-type.
            // Por ahora se envia siempre como JSON.
            "application/json",
            request.Body,
            // When the request completes, we'll move to the next one in the queue
            { responseHeaders, statusCode, responseBody -> HandleOnSuccess(request, responseHeaders, statusCode, responseBody) },
            { responseHeaders, statusCode, responseBody -> HandleOnFailure(request, responseHeaders, statusCode, responseBody) })
    }

    private fun HandleOnFailure(request: Request, headers: Map<String, String>, statusCode: Int, body: ByteArray) {
        try {
            request.HandleOnFailure(headers, statusCode, body)
        }
        finally {
            this.HandleOnRequestCompleted(request)
        }
    }

    private fun HandleOnSuccess(request: Request, headers: Map<String, String>, statusCode: Int, body: ByteArray) {
        try {
            request.HandleOnSuccess(headers, statusCode, body)
        }
        finally {
            this.HandleOnRequestCompleted(request)
        }
    }

    private fun HandleOnRequestCompleted(request: Request) {
        // A second completion for the same request returns here, so the next request is not
        // started twice.
        if (!_requestQueue.contains(request))
            return;

        _requestQueue.remove(request);

        if (_requestQueue.size > 0) {
            // If there's a request in the queue, we'll run it
            Execute(_requestQueue[0])
        }
    }
}
