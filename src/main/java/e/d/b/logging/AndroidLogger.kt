/*
 * Writes debug and error messages to Logcat under a configurable tag. Output starts disabled, so
 * nothing is written until setEnabled(true) is called. Null or empty messages are always skipped.
 */
package e.d.b.logging

import android.util.Log
import app.core.logging.ILoggingProvider

class AndroidLogger: ILoggingProvider {
    private var enabled = false
    private var tag = ""

    private fun log(priority: Int, value: String?) {
        if (!enabled) return
        if (value.isNullOrEmpty()) return
        Log.println(priority, tag, value)
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setTag(value: String) {
        tag = value
    }

    override fun debug(value: String?) {
        log(Log.DEBUG, value)
    }

    override fun error(value: String?) {
        log(Log.ERROR, value)
    }
}
