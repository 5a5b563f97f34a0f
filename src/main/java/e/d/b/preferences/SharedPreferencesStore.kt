/*
 * Implements PreferenceStore on top of Android SharedPreferences, string values only.
 */
package e.d.b.preferences

import android.content.SharedPreferences
import app.core.preferences.PreferenceStore

class SharedPreferencesStore(private val prefs: SharedPreferences) : PreferenceStore {
    override fun getString(key: String, valueDefault: String): String {
        return prefs.getString(key, valueDefault)!!
    }

    override fun putString(key: String, value: String) {
        prefs.edit().apply {
            putString(key, value)
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following getString already sees the new value.
            apply()
        }
    }

    override fun remove(key: String) {
        prefs.edit().apply {
            remove(key)
            apply()
        }
    }
}
