/*
 * Coordinates a user's online session over the user, app, subscription, offer and message clients,
 * turning each request into a success or failure callback. InitUser sets the subscription flag,
 * app cache and offer data, then marks the user initialized; IsAppLocked reads the flag and cache
 * it fills in. App cache data goes from a response into rpApp and preferences, or, when a response
 * carries none, from preferences back into rpApp. Device locking comes from comma-separated
 * manufacturer and model whitelists in configuration.
 */
package com.calsania.lucy.client

import android.os.Build
import app.core.logging.ILoggingProvider
import app.core.preferences.PreferenceStore
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpmessage.RpMessageClient
import com.calsania.lucy.client.rpoffer.RpOfferClient
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.serialization.IJsonCodec
import e.d.config.ConfigProvider

class RooplayOnlineManager(
    private val _config: ConfigProvider,
    private val _preferences: PreferenceStore,
    private val _jsonCodec: IJsonCodec,

    val rpUser:         RpUserClient,
    val rpApp:          RpAppClient,
    val rpSubscription: RpSubscriptionClient,
    val rpOffer:        RpOfferClient,
    val rpMessage:      RpMessageClient
){

    /**
     * Read from configuration on every access, falling back to "Unknown", and sent with the user
     * and app requests below.
     */
    val Distribution: String
        get() = _config.getString("client.Distribution", "Unknown")

    /**
     * Becomes true only after InitUser's success handler has applied all response data; nothing in
     * this class sets it back to false.
     */
    var IsUserInitialized: Boolean = false
        private set

    fun AddRecentlyPlayedApp(appId: String, elapsed: Double) {
        // only add app if played at least 60 seconds
        if (elapsed < 60) return

        // The elapsed value is in seconds and is truncated to milliseconds, so 75.5 becomes 75500.
        rpUser
            .AddRecentAppId(
                Distribution,
                appId,
                (elapsed * 1000).toInt()// convert to ms
            )
            .Execute()
    }

    fun InitUser(onSuccess: (response: RpUserInitResponse) -> Unit, onFailure: (applicationCode: Int) -> Unit) {

        // Both the stored id and the stored JSON are read before the request, so the saved cache
        // can be restored if the response carries none; the id defaults to "0" when nothing was
        // saved.
        val cacheId    = _preferences.getString("rpapp.CacheId", "0")
        val cache      = _preferences.getString("rpapp.Cache", "")

        rpUser
            .Init(Distribution, cacheId)
            .WithSuccessHandler { res ->
                // check and enable unrestricted access
                val isUnrestricted = ServiceLocator.getInstance().getConfig().getString("client.Unrestricted") == "true"
                // Unrestricted configuration marks the user subscribed even when the server
                // reports no subscription.
                var isSubscribed = res.isSubscribed || isUnrestricted

                rpSubscription.isSubscribed = isSubscribed

                // update app data
                val temp = res.cache
                // A missing cache means the saved JSON is restored; a present one is applied and
                // persisted so the next request sends its id.
                if (temp == null) {
                    val restored = RestoreAppCache(cache)
                    rpApp.UpdateCache(restored)
                }
                else {
                    rpApp.UpdateCache(temp)
                    PersistAppCache(temp)
                }

                // update offer definition
                rpOffer.UpdateDefs(res.offerDefs)
                rpOffer.UpdateInstances(res.offerInstances)
                // Set after all updates and before onSuccess, so the callback sees complete state.
                IsUserInitialized = true

                onSuccess(res)
            }
            .WithFailureHandler { _, applicationCode, _ ->
                onFailure(applicationCode)
            }
            .Execute()
    }

    /**
     * A free app is never locked, even on a device outside the whitelists; any other app is locked
     * when the device is locked or the user is not subscribed.
     */
    fun IsAppLocked(appId: String): Boolean {
        // check app id specific exceptions
        val isAppFree = rpApp.cache.IsAppFree(appId)

        return if (isAppFree) false else IsDeviceLocked() || !rpSubscription.isSubscribed
    }

    fun IsDeviceLocked(): Boolean {
        // locked if the device manufacturer or model is not whitelisted
        return IsDeviceLockedByManufacturer() || IsDeviceLockedByModel()
    }

    /**
     * A transport success whose result is not "Success" is still reported as a failure with code
     * 0.
     */
    fun RedeemOffer(name: String, onSuccess: (response: RpOfferRedeemResponse) -> Unit, onFailure: (applicationCode: Int) -> Unit) {
        rpOffer
            .Redeem(name)
            .WithSuccessHandler { res ->
                if (res.result == "Success") onSuccess(res)
                else onFailure(0)
            }
            .WithFailureHandler { _, applicationCode, _ ->
                onFailure(applicationCode)
            }
            .Execute()
    }

    /**
     * Applies the same cache handling as InitUser but leaves subscription and offer state
     * untouched.
     */
    fun RefreshAppCache(onSuccess: (response: RpAppCacheResponse) -> Unit, onFailure: (applicationCode: Int) -> Unit) {

        val cacheId    = _preferences.getString("rpapp.CacheId", "0")
        val cache      = _preferences.getString("rpapp.Cache", "")

        rpApp.GetApps(Distribution, cacheId)
            .WithSuccessHandler { res ->
                val temp = res.cache
                if (temp == null) {
                    val restored = RestoreAppCache(cache)
                    rpApp.UpdateCache(restored)
                }
                else {
                    rpApp.UpdateCache(temp)
                    PersistAppCache(temp)
                }

                onSuccess(res)
            }
            .WithFailureHandler { _, applicationCode, _ ->
                onFailure(applicationCode)
            }
            .Execute()
    }

    /**
     * Both "Success" and "Ok" count as success; any other result goes to onFailure with code 0.
     */
    fun VerifySubscription(provider: String, signature: String, meta: String, onSuccess: (response: RpSubscriptionSubscribeResponse) -> Unit, onFailure: (applicationCode: Int) -> Unit) {
        rpSubscription
            .Verify(provider, signature, meta)
            .WithSuccessHandler { res ->
                if (res.result == "Success" || res.result == "Ok") onSuccess(res)
                else onFailure(0)
            }
            .WithFailureHandler { _, applicationCode, _ ->
                onFailure(applicationCode)
            }
            .Execute()
    }

    //region Private
    private val _logging: ILoggingProvider = ServiceLocator.getInstance().getLogging()

    /**
     * An empty whitelist setting never locks; otherwise Build.MANUFACTURER must exactly equal one
     * trimmed entry, so a value with different letter case counts as missing.
     */
    private fun IsDeviceLockedByManufacturer(): Boolean {
        val jsonList = _config.getString("client.ManufacturerWhitelist", "")
        if (0 == jsonList.count()) return false

        _logging.debug("Locked to device manufacturer: $jsonList")

        // split comma separated list
        val whitelist  = SplitStringBy(jsonList, ",")
        val manufacturer = Build.MANUFACTURER

        _logging.debug("Device manufacturer: $manufacturer")

        return !whitelist.contains(manufacturer) // not found
    }

    /**
     * Follows the same rule as the manufacturer check, matching Build.MODEL against the model
     * whitelist.
     */
    private fun IsDeviceLockedByModel(): Boolean {
        val jsonList = _config.getString("client.ModelWhitelist", "")
        if (0 == jsonList.count()) return false

        _logging.debug("Locked to device model: $jsonList")

        // split comma separated list
        val whitelist  = SplitStringBy(jsonList, ",")
        val model = Build.MODEL

        _logging.debug("Device model: $model")

        return !whitelist.contains(model) // not found
    }

    /**
     * The id and the JSON are stored together so a later restore pairs the sent id with the
     * matching cache.
     */
    private fun PersistAppCache(cache: RpAppCacheDto) {
        // serialize
        val json: String = _jsonCodec.serialize(RpAppCacheDto::class, cache)

        // save
        _preferences.putString("rpapp.CacheId", cache.cacheId)
        _preferences.putString("rpapp.Cache", json)
    }

    /**
     * When deserialization yields null, an empty DTO with blank strings and empty lists is
     * returned, so callers always get a value to pass to UpdateCache.
     */
    private fun RestoreAppCache(json: String): RpAppCacheDto {
        val deserialized: RpAppCacheDto? = _jsonCodec.deserialize(RpAppCacheDto::class, json)

        val restored = deserialized ?: RpAppCacheDto("", "", listOf(), listOf(), listOf(), listOf())

        return restored
    }

    /**
     * The delimiter is split on as one literal string rather than as a set of characters; with ","
     * the input "A , B" yields ["A", "B"] after trimming.
     */
    private fun SplitStringBy(src: String, delimiters: String): List<String> {
        var list = src.split(delimiters)

        // trim each element
        list = (list
            .map{ x ->
                x.trim()
            })

        return list
    }
    //endregion
}
