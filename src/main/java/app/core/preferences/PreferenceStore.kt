/*
 * String preferences read with a caller-supplied default, and written or removed by key.
 */
package app.core.preferences

interface PreferenceStore {
    fun getString(key: String, valueDefault: String): String
    fun putString(key: String, value: String)
    fun remove(key: String)
}
