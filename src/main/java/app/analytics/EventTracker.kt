/*
 * Contract for sending analytics events, alone, with one value, or with named parameters.
 */
package app.analytics

interface EventTracker {
    fun trackEvent(id: String)
    fun trackEventWithValue(key: String, value: String)
    fun trackEventWithParams(name: String, parameters: Map<String, String?>)
}
