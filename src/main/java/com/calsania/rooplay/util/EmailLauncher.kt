/*
 * Opens a chooser, under the given title, for an email draft to one address with a subject.
 */
package com.calsania.rooplay.util

import android.app.Activity
import androidx.core.app.ShareCompat

fun composeEmail(activity: Activity, title: String, email: String, subject: String) {
  ShareCompat.IntentBuilder.from(activity)
      .apply {
        setType("message/rfc822")
        setChooserTitle(title)
        addEmailTo(email)
        setSubject(subject)
        // Runs last, so the chooser is built from the type, recipient and subject set above.
        startChooser()
      }
}
