/*
 * Sends HTTP requests through the Google HTTP client's java.net transport and reports each outcome
 * to one of two callbacks. Call builds the request on the main thread, turns off retries and error
 * handlers, then runs execute and the body read on Dispatchers.Default before returning to the
 * main thread for onSuccess or onFailure. Build errors, transport errors and unreadable bodies all
 * arrive as ServiceRequestStatus.ClientError with empty headers and body. Non-2xx responses carry
 * their real status and headers. The response is disconnected after the callbacks return.
 */
package com.calsania.lucy.http

import android.util.Log

import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpHeaders
import com.google.api.client.http.HttpIOExceptionHandler
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestFactory
import com.google.api.client.http.HttpResponse
import com.google.api.client.http.HttpUnsuccessfulResponseHandler
import com.google.api.client.http.javanet.NetHttpTransport

import com.calsania.lucy.servicerequest.ServiceRequestStatus

import java.io.IOException
import java.net.URI
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each Call returns at once and runs its request on its own coroutine; the network work runs on a
 * worker thread and both callbacks run on the main thread.
 */
class AndroidHttpProvider : IHttpProvider {

    /**
     * One transport and request factory are shared by every call on this provider.
     */
    private val _transport = NetHttpTransport()
    private val _requestFactory: HttpRequestFactory = _transport.createRequestFactory()

    /**
     * Keeps only the first value of each header and drops any header whose first value is missing
     * or empty. Keys are lowercased with the default locale, so keys that differ only in case fold
     * into one entry, and the later one wins.
     */
    private fun GetHttpHeaders(httpHeaders: HttpHeaders): Map<String, String> {
        val map = mutableMapOf<String, String>()

        val headerKeys = httpHeaders.keys
        for (key in headerKeys) {
            val headerString = httpHeaders.getFirstHeaderStringValue(key) ?: String()
            if (headerString.isNotEmpty()) {
                val headerKey = key.lowercase(Locale.getDefault())
                map[headerKey] = headerString
            }
        }

        return map
    }

    override fun Call(
        method: String,
        url: String,
        headers: Map<String, String>,
        contentType: String,
        content: ByteArray,
        onSuccess: (headers: Map<String, String>, status: Int, result: ByteArray) -> Unit,
        onFailure: (headers: Map<String, String>, status: Int, result: ByteArray) -> Unit,
    ) {
        CoroutineScope(Dispatchers.Main).launch {

            // Only POST gets a body; every other method is sent with no content, even when content
            // is non-empty.
            val data = if (method == "POST") ByteArrayContent(contentType, content) else null

            data?.setType(contentType)

            // A malformed URL, or a request that cannot be built, is reported like a transport failure.
            val httpRequest: HttpRequest = try {
                _requestFactory.buildRequest(method, GenericUrl(URI(url)), data)
            } catch (e: Exception) {
                Log.e("[ROO]", e.message ?: "")
                onFailure(emptyMap(), ServiceRequestStatus.ClientError, byteArrayOf())
                return@launch
            }

            // This handler, the one below and zero retries mean each request gets exactly one
            // attempt before the outcome reaches a callback.
            httpRequest.setIOExceptionHandler(object : HttpIOExceptionHandler {
                override fun handleIOException(req: HttpRequest?, retry: Boolean): Boolean {
                    return false
                }
            })
            httpRequest.setUnsuccessfulResponseHandler(object : HttpUnsuccessfulResponseHandler {
                override fun handleResponse(req: HttpRequest?, res: HttpResponse?, retry: Boolean): Boolean {
                    return false
                }
            })
            httpRequest.setNumberOfRetries(0)
            // The connect timeout is 5,000 ms; the read timeout keeps the library default.
            httpRequest.setConnectTimeout(5_000)
            // With this off, execute returns error responses instead of throwing, so non-2xx
            // statuses reach the isSuccessStatusCode branch below.
            httpRequest.setThrowExceptionOnExecuteError(false)

            // Caller headers are applied last, so each one replaces any value already set under
            // the same name.
            for (header in headers) {
                httpRequest.getHeaders().set(header.key, header.value)
            }

            val httpResponse = withContext(Dispatchers.Default) {
                try {
                    httpRequest.execute()
                } catch (e: IOException) {
                    Log.e("[ROO]", e.message ?: "")
                    null
                }
            }

            if (httpResponse == null) {
                onFailure(emptyMap(), ServiceRequestStatus.ClientError, byteArrayOf())
            } else if (!httpResponse.isSuccessStatusCode()) {
                val responseHeaders: Map<String, String> = GetHttpHeaders(httpResponse.headers)
                val responseStatus: Int = httpResponse.getStatusCode()
                onFailure(responseHeaders, responseStatus, byteArrayOf())
            } else {
                val response = httpResponse
                val responseData = withContext(Dispatchers.Default) {
                    try {
                        // Reads the whole body into memory on the worker thread before any
                        // callback runs.
                        response.content.readBytes()
                    } catch (e: Exception) {
                        Log.e("[ROO]", e.message ?: "")
                        null
                    }
                }

                if (responseData == null) {
                    onFailure(emptyMap(), ServiceRequestStatus.ClientError, byteArrayOf())
                } else {
                    response.content.close()

                    val responseHeaders: Map<String, String> = GetHttpHeaders(response.headers)
                    val responseStatus: Int = response.getStatusCode()

                    onSuccess(responseHeaders, responseStatus, responseData)
                }
            }

            // Release the response once the callbacks have run
            withContext(Dispatchers.Default) {
                try {
                    // This also runs after the failure branches; httpResponse is null only when
                    // execute threw.
                    httpResponse?.disconnect()
                } catch (e: IOException) {
                    // do not propagate the exception
                }
            }
        }
    }
}
