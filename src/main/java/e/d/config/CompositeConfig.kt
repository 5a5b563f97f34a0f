/*
 * Layers several ConfigProvider sources and returns the first non-empty value found, otherwise the
 * caller's default.
 */
package e.d.config

class CompositeConfig : ConfigProvider {
    private val sources = mutableListOf<ConfigProvider>()

    fun addSource(configProvider: ConfigProvider) {
        sources.add(configProvider)
    }

    // Sources added later take precedence over earlier ones.
    override fun getString(key: String, valueDefault: String): String {
        var result = ""
        for(idx in sources.size - 1 downTo 0){
            // Each source is asked with an empty default, so an absent key and a stored empty
            // value both count as a miss. For example, with sources [A="x", B=""], the lookup
            // skips B and returns "x".
            result = sources[idx].getString(key, "")
            if(result.isNotEmpty()){
                break
            }
        }
        return if(result.isNotEmpty())
            result
        else
            valueDefault
    }
}
