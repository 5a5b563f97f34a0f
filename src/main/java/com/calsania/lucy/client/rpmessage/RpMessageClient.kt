/*
 * Client that holds the shared request factory; it defines no calls of its own.
 */
package com.calsania.lucy.client.rpmessage

import com.calsania.lucy.servicerequest.ServiceRequestFactory

class RpMessageClient(private val _requestFactory: ServiceRequestFactory)
