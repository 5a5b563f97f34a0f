/*
 * Receives tracked events as a bare id, one key and value, or a name with nullable-valued
 * parameters.
 */
package app.core.events

/**
 * Every member does nothing by default, so a sink overrides only what it handles.
 */
interface EventSink {
    fun trackEvent(id: String) {}
    fun trackEventWithValue(key: String, value: String) {}
    fun trackEventWithParams(name: String, parameters: Map<String, String?>) {}
}
