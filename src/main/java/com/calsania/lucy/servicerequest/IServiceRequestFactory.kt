/*
 * Declares a factory that builds an IServiceRequest typed by the given response KClass.
 */
package com.calsania.lucy.servicerequest

import kotlin.reflect.KClass

interface IServiceRequestFactory {
    fun <TResponse : Any> Create(klassResponse: KClass<TResponse>): IServiceRequest<TResponse>
}
