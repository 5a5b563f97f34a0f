/*
 * Checks email format and that a password is 8 to 64 characters.
 */
package com.calsania.rooplay.util

import android.util.Patterns

fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
fun isValidPassword(password: String) = password.length in 8..64
