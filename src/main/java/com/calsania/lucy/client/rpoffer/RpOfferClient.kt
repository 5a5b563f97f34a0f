/*
 * Stores offer definitions and instances, each list replaced whole by its Update method, and
 * builds redeem requests from the shared factory.
 */
package com.calsania.lucy.client.rpoffer

import com.calsania.lucy.client.rpoffer.dto.RpOfferDefDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemRequest
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

/**
 * Keeps the offer definitions and instances of the last Init.
 */
class RpOfferClient(private val _requestFactory: ServiceRequestFactory) {
	private val _defs = ArrayList<RpOfferDefDto>()
	private val _instances = ArrayList<RpOfferInstanceDto>()

	/**
	 * Clears the list before adding, so repeated calls never accumulate entries.
	 */
	fun UpdateDefs(defs: List<RpOfferDefDto>) {
		_defs.clear()
		_defs.addAll(defs)
	}

	fun UpdateInstances(instances: List<RpOfferInstanceDto>) {
		_instances.clear()
		_instances.addAll(instances)
	}

	/**
	 * The offer name is sent as the body; the caller chains handlers onto the returned
	 * IServiceRequest.
	 */
	fun Redeem(name: String): IServiceRequest<RpOfferRedeemResponse> {
		return _requestFactory
			.Create(RpOfferRedeemResponse::class)
			.WithBody(RpOfferRedeemRequest(name))
	}
}
