package com.calsania.lucy.servicerequest

import com.google.gson.Gson
import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.http.HttpStatus
import com.calsania.lucy.request.IRequest
import com.calsania.lucy.request.IRequestHandle
import com.calsania.lucy.request.Request
import com.calsania.lucy.request.RequestHandle
import com.calsania.lucy.route.RouteHelper
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.reflect.KClass

/**
 * A service request is a request that is in the context of Lucy API
 */
internal class ServiceRequest<TResponse : Any>(private val _factory : ServiceRequestFactory, private val _klassResponse : KClass<TResponse>) : IServiceRequest<TResponse> {
    private val _uriTokens = mutableMapOf<String, String>()
    private var _queryString = ""
    private var _postBody = byteArrayOf()
    private var _url = ""
    private var _method = ""
    private val _headers = mutableMapOf<String, String>()
    private val _onSuccessHandlers = mutableListOf<(response : TResponse) -> Unit>()
    private val _onFailureHandlers = mutableListOf<(info: IRequest, applicationCode: Int, description: String) -> Unit>()
    /**
     * Execute returns this same handle on every call. Whether it reports running is asked of the
     * dispatcher.
     */
    private val _handle = RequestHandle<TResponse>(0L) { id -> _factory.Dispatcher.IsRequestRunning(id) }

    private fun GetErrorDescription(request : IRequest) : String {
        return request.ResponseHeaders.get("x-http-error-description") ?: ""
    }

    private fun GetErrorReason(request : IRequest) : Int {
        // A missing reason header reads as 0. A non-numeric value makes toInt throw
        // NumberFormatException.
        return (request.ResponseHeaders.get("x-http-error-reason") ?: "0").toInt()
    }

    private fun GetErrorStatus(request : IRequest) : Int {
        // A missing status header counts as 200, so a response without it is treated as success.
        return (request.ResponseHeaders.get("x-http-error-status") ?: HttpStatus.Ok.toString()).toInt()
    }

    private fun HandleOnFailure(request : IRequest, applicationCode : Int) {
        val description = GetErrorDescription(request)
        for (handler in _onFailureHandlers) {
            handler.invoke(request, applicationCode, description)
        }
    }

    private fun HandleOnSuccess(request : Request) {
        // Responsible for the inner/pre processing logics
        PreHandleCallSuccess(request.ResponseHeaders)
        // An empty body is reported as a failure
        if (request.ResponseBody.isEmpty()) {
            // The empty body is checked before the status header, so an empty error response
            // reports -102 rather than the header's reason.
            HandleOnFailure(request, ServiceRequestStatus.ClientNullOrEmptyServerResponseError)
            return
        }
        // Verify for application error
        if (GetErrorStatus(request) != HttpStatus.Ok) {
            // Application error detected, throw application error, NOT exception
            HandleOnFailure(request, GetErrorReason(request))
            return
        }
        val gson = Gson()
        val stream = ByteArrayInputStream(request.ResponseBody)
        val reader = InputStreamReader(stream)
        val response : TResponse?
        try {
            response = gson.fromJson(reader, _klassResponse.java)
        }
        // A body that cannot be parsed into the response type is reported as a failure
        catch (e: Exception) {
            HandleOnFailure(request, ServiceRequestStatus.ClientError)
            return
        }
        finally {
            reader.close()
        }
        _handle.Response = response!!
        for (handler in _onSuccessHandlers) {
            handler.invoke(response)
        }
    }

    private fun PreHandleCallSuccess(map : Map<String, String>) {
        // Required to handle the session token renewal
        val sessionToken = map["x-session-token"] ?: ""
        if (sessionToken.isNotEmpty()) {
            val expiry = map["x-session-expiry"] ?: ""
            val salt = map["x-session-salt"] ?: ""
            // Replacing the factory's authenticator makes every later Execute from this factory
            // sign with the renewed token. User id and user token carry over, and a missing expiry
            // or salt becomes an empty string.
            _factory.Authenticator = AuthenticatorLucy(_factory.Authenticator.UserId, sessionToken, _factory.Authenticator.UserToken, salt, expiry)
        }
    }

    override fun Execute() : IRequestHandle<TResponse> {
        // Prepare for the request
        val request = Request()
        // A fresh Request is built on each call, so Execute can run more than once with the same
        // settings and handlers.
        request.Id = _factory.NextId
        request.EndpointUrl = _url
        request.WithMethod(_method)
        request.WithPostBody(_postBody)
        request.WithSuccessHandler { info -> HandleOnSuccess(info) }
        // For a transport failure the HTTP status code is passed as the application code.
        request.WithFailureHandler { info -> HandleOnFailure(info, info.StatusCode) }
        // URI tokens, the request uri tokens
        for (token in _uriTokens) {
            request.WithUriToken(token.key, token.value)
        }
        // Query string, the request query string
        if (_queryString.isNotEmpty()) {
            request.WithQueryString(_queryString)
        }
        // Header, the request header
        for (header in _headers) {
            request.WithHeader(header.key, header.value)
        }
        // Authentication, the request authentication
        _factory.Authenticator.Authenticate(request)
        // Run the request
        _handle.Request = request
        _factory.Dispatcher.Dispatch(request)
        // Response is provided in the success and failure callback function.
        return _handle
    }

    override fun WithBody(body : Any) : IServiceRequest<TResponse> {
        val routePath = RouteHelper.GetRoutePath(body)
        // URL and method come only from the body's route, so without WithBody both stay empty.
        _url = _factory.BaseUri + routePath.Uri
        _method = routePath.Method
        // Expecting UTF-8 to process the body
        _postBody = Gson().toJson(body).toByteArray(StandardCharsets.UTF_8)
        // Process and retain the body for execution
        return this
    }

    override fun WithFailureHandler(handler: (info: IRequest, applicationCode : Int, description : String) -> Unit) : IServiceRequest<TResponse> {
        // Retain the handler to be executed on execute
        _onFailureHandlers.add(handler)
        return this
    }

    override fun WithHeader(name: String, value: String) : IServiceRequest<TResponse> {
        // Retain the header to be executed on execute
        _headers[name.lowercase()] = value
        return this
    }

    override fun WithQueryString(queryString : String) : IServiceRequest<TResponse> {
        // Retain the query string to be appended to the url
        _queryString = queryString
        return this
    }

    override fun WithSuccessHandler(handler: (response : TResponse) -> Unit) : IServiceRequest<TResponse> {
        // Retain the handler to be executed on execute
        _onSuccessHandlers.add(handler)
        return this
    }

    override fun WithUriToken(token : String, value : String) : IServiceRequest<TResponse> {
        // Retain the uri token to be replaced on url
        _uriTokens[token] = value
        return this
    }
}
