/*
 * Fluent builder for one typed service call. Each With method returns an IServiceRequest to chain
 * on for the body, headers, query string, uri tokens and handlers, and Execute returns a handle.
 */
package com.calsania.lucy.servicerequest

import com.calsania.lucy.request.IRequest
import com.calsania.lucy.request.IRequestHandle

/**
 * Handlers accumulate and run in the order they were added.
 */
interface IServiceRequest<TResponse> {
    fun Execute(): IRequestHandle<TResponse>
    fun WithBody(body: Any): IServiceRequest<TResponse>
    /**
     * Failure handlers receive the request record, an application code and a description.
     */
    fun WithFailureHandler(handler: (info: IRequest, applicationCode: Int, description: String) -> Unit): IServiceRequest<TResponse>
    fun WithHeader(name: String, value: String): IServiceRequest<TResponse>
    fun WithQueryString(queryString: String): IServiceRequest<TResponse>
    fun WithSuccessHandler(handler: (response: TResponse) -> Unit): IServiceRequest<TResponse>
    fun WithUriToken(token: String, value: String): IServiceRequest<TResponse>
}
