/*
 * Composition root. setContext builds config, preferences, logging, analytics, strings, a resource
 * loader, a shared request factory, the account and online clients, the profile store and the
 * session. Getters hand these out. Every field is lateinit, so calling a getter before setContext
 * throws UninitializedPropertyAccessException.
 */
package com.calsania.rooplay.di

import android.content.Context
import app.core.logging.ILoggingProvider
import app.core.preferences.PreferenceStore
import app.ui.ResourceLoader
import com.calsania.lucy.client.ClientManager
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.account.AccountClient
import com.calsania.lucy.client.healthcheck.HealthcheckClient
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpmessage.RpMessageClient
import com.calsania.lucy.client.rpoffer.RpOfferClient
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.http.AndroidHttpProvider
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.rooplay.repository.RpUserRepository
import com.calsania.serialization.GsonJsonCodec
import e.d.b.analytics.AnalyticsProvider
import e.d.b.logging.AndroidLogger
import e.d.b.preferences.SharedPreferencesStore
import e.d.b.resources.ResourceConfig
import e.d.b.strings.StringResources
import e.d.config.CompositeConfig
import e.d.config.ConfigProvider
import e.d.config.MapConfig
import e.d.contracts.Marker

/**
 * The app's services. ServiceLocator creates the one instance; the Application hands it the
 * application Context with setContext before any screen reads a service, and setContext builds
 * every service from that Context.
 */
class Services {
    private lateinit var _config: ConfigProvider
    private lateinit var _preferences: PreferenceStore
    private lateinit var _logging: ILoggingProvider
    private lateinit var _analytics: AnalyticsProvider
    private lateinit var _localization: StringResources
    private lateinit var _resourceCache: ResourceLoader
    private lateinit var _client: IClientManager
    private lateinit var _online: RooplayOnlineManager
    private lateinit var _profileStore: ProfileStore
    private lateinit var _session: Session
    // Grants nothing.
    private val _billing = object : Marker {}

    /**
     * Called by the Application before any screen exists. RooplayOnlineManager reads
     * ServiceLocator.getInstance() while it is built, so it cannot be built in the constructor.
     */
    fun setContext(context: Context) {
        // The application context, so the long-lived services hold no activity.
        val appContext = context.applicationContext
        val defaults = MapConfig()
        // These defaults make Distribution and Version readable below; client.Version must parse
        // as an Int.
        defaults["client.Distribution"] = "googleplay"
        defaults["client.Version"] = "1"
        _config = CompositeConfig().apply {
            addSource(defaults)
            addSource(ResourceConfig(appContext))
        }
        // The same file name as Android's default shared preferences, so values written through
        // either path land in one file.
        _preferences = SharedPreferencesStore(appContext.getSharedPreferences("${appContext.packageName}_preferences", Context.MODE_PRIVATE))
        _logging = AndroidLogger()
        // Needs config, preferences and logging, so it must come after them.
        _analytics = AnalyticsProvider(_config, _preferences, _logging, appContext).apply { init() }
        _localization = StringResources(appContext.resources)
        _resourceCache = ResourceLoader(appContext)

        // One factory for every client, so they share the session it keeps.
        val requestFactory = ServiceRequestFactory(AndroidHttpProvider()).apply {
            // client.BaseUri has no default above and must come from the resource source.
            BaseUri = _config.getString("client.BaseUri")
            ClientType = _config.getString("client.Distribution")
            // toInt throws NumberFormatException if client.Version is not an integer.
            ClientVersion = _config.getString("client.Version").toInt()
            IsMutingErrors = true
        }
        // One AccountClient instance is shared by the healthcheck client and the client manager.
        val accountClient = AccountClient(requestFactory)
        _client = ClientManager(_preferences, HealthcheckClient(requestFactory, accountClient), accountClient)
        // Takes _config and _preferences, so it must follow them; the profile store below reads
        // its rpUser and rpSubscription.
        _online = RooplayOnlineManager(
            _config,
            _preferences,
            GsonJsonCodec(),
            RpUserClient(requestFactory),
            RpAppClient(requestFactory),
            RpSubscriptionClient(requestFactory),
            RpOfferClient(requestFactory),
            RpMessageClient(requestFactory)
        )
        // Needs _online, so it comes after it; the store reads client.loginUserId on each call,
        // not at this point.
        _profileStore = ProfileStore(_preferences, _client, RpUserRepository(_online.rpUser, _online.rpSubscription))
        _session = Session()
    }

    fun getConfig(): ConfigProvider = _config

    fun getPreferences(): PreferenceStore = _preferences

    fun getLogging(): ILoggingProvider = _logging

    fun analytics(): AnalyticsProvider = _analytics

    fun getLocalization(): StringResources = _localization

    fun getResourceCache(): ResourceLoader = _resourceCache

    fun getClient(): IClientManager = _client

    fun getOnline(): RooplayOnlineManager = _online

    fun getProfileStore(): ProfileStore = _profileStore

    fun getSession(): Session = _session

    fun getBilling(): Marker = _billing

    // AnalyticsProvider.init returns at once once it has run.
    fun initialize() = _analytics.init()
}
