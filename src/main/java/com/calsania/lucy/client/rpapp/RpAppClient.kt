/*
 * Builds requests for RpApp cache data keyed by distribution and cache id, sending both in the
 * body and the query string. On success, a non-null cache in the response is passed through
 * UpdateCache into the client's single RpAppCache; a null cache leaves it unchanged, and no
 * failure handler is attached.
 */
package com.calsania.lucy.client.rpapp

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCacheRequest
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

class RpAppClient(private val _requestFactory: ServiceRequestFactory) {

	val AppDefault: RpAppDto = RpAppDto("-1", "", "", "", "", "16:9", 0, 0, emptyList(), "-1", 0, 0)
	val categoryDefault: RpAppCategoryDto = RpAppCategoryDto("-1", "", 0, emptyList(), emptyList())

	/**
	 * Created once with the client; cache returns this same instance, so readers see every update.
	 */
	private val _appCache : RpAppCache = RpAppCache()

	val cache : RpAppCache
		get() = _appCache

	fun GetApps(distribution: String, cacheId: String): IServiceRequest<RpAppCacheResponse>
	{
		val request = RpAppCacheRequest(cacheId, distribution)

		val factory : ServiceRequestFactory = _requestFactory
		return factory.Create(RpAppCacheResponse::class)
			.WithBody(request)
			.WithQueryString("cacheId=" + cacheId + "&distribution=" + distribution)
			.WithSuccessHandler { response ->
				if (response.cache != null)
				{
					var myCache : RpAppCacheDto = response.cache!!
					UpdateCache(myCache)
				}
			}
	}

	fun UpdateCache(appCache : RpAppCacheDto)
	{
		_appCache.UpdateCache(appCache)
	}
}
