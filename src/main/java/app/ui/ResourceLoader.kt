/*
 * Looks up resource IDs in the app's own package by name and remembers each result.
 */
package app.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

class ResourceLoader(
    context: Context,
    private val resourceType: String? = null
) {
    private val resources: Resources = context.resources
    private val packageName = context.packageName

    private val cache = mutableMapOf<String, Int>()

    fun getDrawable(key: String): Drawable = resources.getDrawable(getResourceId(key), null)

    /**
     * A leading "@" is stripped. An unknown name yields 0, which is also cached, and getDrawable
     * then throws.
     */
    fun getResourceId(key: String) = cache.getOrPut(key) {
        resources.getIdentifier(key.removePrefix("@"), resourceType, packageName)
    }
}
