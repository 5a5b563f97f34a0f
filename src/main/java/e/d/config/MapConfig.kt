/*
 * In-memory ConfigProvider backed by a mutable map, with index operators for reading and writing
 * entries.
 */
package e.d.config

class MapConfig : ConfigProvider {
    private val values = mutableMapOf<String, String>()

    operator fun get(key: String): String? = values[key]

    operator fun set(key: String, value: String?){
        // Assigning null deletes the key, so the map never holds nulls and getString falls back to
        // the default for it.
        if(value == null)
            remove(key)
        else
            values[key] = value
    }

    override fun getString(key: String, valueDefault: String): String {
        return if(values.containsKey(key))
            get(key) ?: valueDefault
        else
            valueDefault
    }

    fun remove(key: String) {
        values.remove(key)
    }
}
