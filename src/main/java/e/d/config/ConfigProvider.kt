/*
 * Declares a string lookup by key that returns a default when no source has the key.
 */
package e.d.config

/**
 * Reads a config value by key; valueDefault is returned when no source has the key.
 */
interface ConfigProvider {
    fun getString(key: String, valueDefault: String = ""): String
}
