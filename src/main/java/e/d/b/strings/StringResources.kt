/*
 * Thin wrapper that resolves string resource ids through the given Resources.
 */
package e.d.b.strings

import android.content.res.Resources

class StringResources(private val resources: Resources) {
    fun getString(id: Int): String = resources.getString(id)
}
