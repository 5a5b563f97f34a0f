package app.analytics

interface EventTracker {
    fun trackEvent(event: String)
    fun trackEventWithValue(event: String, value: String)
    /**
     * Parameter values are nullable, so a key can be sent without a value.
     */
    fun trackEventWithParams(event: String, params: Map<String, String?>)
}
