/*
 * Reads configuration strings from Android string resources, looking each key up by resource name
 * in the app's own package.
 */
package e.d.b.resources

import android.content.Context
import e.d.config.ConfigProvider

class ResourceConfig(private val context: Context): ConfigProvider {
    override fun getString(key: String, valueDefault: String): String {
        val resId = context.resources.getIdentifier(key, "string", context.packageName)
        // getIdentifier returns 0 when no string resource has that name, so unknown keys yield the
        // default.
        return if (resId == 0)
            valueDefault
        else
            context.getString(resId)
    }
}
