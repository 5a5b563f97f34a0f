package com.calsania.lucy.request

class Request : IRequest {
    override var Id: Long = 0
    /**
     * Stays 0 until HandleOnSuccess or HandleOnFailure sets it.
     */
    override var StatusCode: Int = 0

    // handlers
    private var _onFailure: ((Request) -> Unit)? = null
    private var _onSuccess: ((Request) -> Unit)? = null

    // as provided
    override var Method: String = "GET"
    override var EndpointUrl: String = ""
    override var QueryString: String = ""
    override var Headers : MutableMap<String, String> = mutableMapOf<String, String>()
    override var Body : ByteArray = ByteArray(0)

    // stateful values
    override var Outcome: RequestOutcome = RequestOutcome.None
    override var ResponseHeaders : MutableMap<String, String> = mutableMapOf<String, String>()
    override var ResponseBody : ByteArray = ByteArray(0)

    /**
     * Records the result before any callback runs, so handlers read final values. Headers are
     * cleared and refilled in the same map, so no earlier entries remain.
     */
    private fun HandleOnComplete(
            // values from http client
            outcome: RequestOutcome,
            statusCode: Int,
            responseHeaders: Map<String, String>,
            responseBody: ByteArray
    ) {
        this.Outcome = outcome
        this.StatusCode = statusCode
        this.ResponseBody = responseBody

        // do the response headers
        this.ResponseHeaders.clear()
        this.ResponseHeaders.putAll(responseHeaders)
    }

    fun HandleOnFailure(
        // values from http client
        responseHeaders: Map<String, String>,
        statusCode: Int,
        responseBody: ByteArray
    ) {
        // do the actual complete work
        HandleOnComplete(RequestOutcome.Failure, statusCode, responseHeaders, responseBody)

        // invoke any callback for this
        _onFailure?.invoke(this)
    }

    fun HandleOnSuccess(
        // values from http client
        responseHeaders: Map<String, String>,
        statusCode: Int,
        responseBody: ByteArray
    ) {
        // do the actual complete work
        HandleOnComplete(RequestOutcome.Success, statusCode, responseHeaders, responseBody)

        // invoke any after success handlers here
        _onSuccess?.invoke(this)
    }

    /**
     * Only one handler of each kind is kept, and a later call replaces the earlier one.
     */
    fun WithFailureHandler(handler: (Request) -> Unit) : Request {
        // assign the handler
        _onFailure = handler
        return this
    }

    /**
     * Lowercasing makes names that differ only in case overwrite one entry, matching the
     * HttpHeader names.
     */
    fun WithHeader(name: String, value: String): Request {
        // always lowercase
        val lowerName = name.lowercase()

        // simply replaces dictionary or creates it as needed
        Headers[lowerName] = value
        return this
    }

    fun WithMethod(method: String): Request {
        this.Method = method
        return this
    }

    fun WithPostBody(body: ByteArray): Request {
        this.Body = body
        return this
    }

    fun WithQueryString(queryString: String) : Request {
        this.QueryString = queryString
        return this
    }

    fun WithSuccessHandler(handler: (Request) -> Unit) : Request {
        // assign the handler
        _onSuccess = handler
        return this
    }

    /**
     * Replaces every occurrence, so "/users/{id}" with ("{id}", 42) gives "/users/42". EndpointUrl
     * must be set first, and it stays unchanged if the token is absent.
     */
    fun WithUriToken(token: String, value: Any) : Request {
        // pretty simple
        EndpointUrl = EndpointUrl.replace(token, value.toString())
        return this
    }

    // endpoint url with the query string appended when one is set
    val EndpointUrlWithQueryString: String
        get() {
            // An empty query adds no "?", while "a/b" with "x=1" gives "a/b?x=1".
            return if (QueryString.length > 0)
                "$EndpointUrl?$QueryString"
            else
                EndpointUrl
        }
}
