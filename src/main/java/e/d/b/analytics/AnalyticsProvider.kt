/*
 * Forwards user properties and named events to Firebase Analytics and keeps a persistent user id.
 * init must run before any tracking call, because each call dereferences the Firebase instance
 * that init creates. init reads the enable flag through ConfigProvider and resolves the id from
 * config, preferences or a new UUID. It passes the id to trackEvent, which registers it with
 * Firebase and writes it back to preferences, so a later launch reuses it.
 */
package e.d.b.analytics

import android.content.Context
import android.os.Bundle
import app.analytics.EventTracker
import com.google.firebase.analytics.FirebaseAnalytics
import e.d.config.ConfigProvider
import app.core.logging.ILoggingProvider
import app.core.preferences.PreferenceStore
import app.core.events.EventSink
import java.util.Locale
import java.util.UUID

class AnalyticsProvider(
    private val config: ConfigProvider,
    private val preferences: PreferenceStore,
    private val logging: ILoggingProvider,
    private val context: Context
) : EventTracker, EventSink {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var enabled = true
    private var userId = ""

    private fun isValid(value: String?) = value?.isNotEmpty() ?: false

    private fun storeUserId(value: String) {
        preferences.putString("analytics.UserId", value)
    }

    private fun readUserIdOverride(): String = config.getString("analytics.UserIdOverride", "")

    private fun readStoredUserId(): String = preferences.getString("analytics.UserId", "")

    private fun generateUserId(): String? {
        // A UUID with its dashes filtered out leaves 32 lowercase hex characters.
        val id = UUID.randomUUID().toString().lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }
        return if (isValid(id)) id else null
    }

    // Prefers the configured override, then the stored id, then a freshly generated one.
    private fun resolveUserId() =
        listOf(readUserIdOverride(), readStoredUserId(), generateUserId()).first { isValid(it) } ?: ""

    fun init() {
        logging.debug("firebase analytics provider Init")
        // Once the Firebase instance exists, later calls return here, so config is read and the id
        // resolved only once.
        if (isInitialized()) return

        // Only the exact string "true" enables collection. A missing key falls back to "false".
        enabled = config.getString("firebase.IsEnabled", "false") == "true"
        userId = resolveUserId()
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics!!.setAnalyticsCollectionEnabled(enabled)
        // Here trackEvent sets the Firebase user id and persists it; it does not log an event.
        trackEvent(userId)
        logging.debug("firebase userId:[$userId]")
    }

    fun isInitialized() = firebaseAnalytics != null

    override fun trackEvent(id: String) {
        // Empty or null ids are reported and dropped, so an empty id is never stored.
        if (!isValid(id)) {
            logging.error("invalid user id" + id)
            return
        }
        firebaseAnalytics!!.setUserId(id)
        storeUserId(id)
    }

    override fun trackEventWithValue(key: String, value: String) {
        firebaseAnalytics!!.setUserProperty(key, value)
    }

    override fun trackEventWithParams(name: String, parameters: Map<String, String?>) {
        val bundle = Bundle()
        parameters.forEach {
            // Keys and event name are lowercased the same in every locale.
            bundle.putString(it.key.lowercase(Locale.ROOT), it.value)
        }
        firebaseAnalytics!!.logEvent(name.lowercase(Locale.ROOT), bundle)
    }
}
