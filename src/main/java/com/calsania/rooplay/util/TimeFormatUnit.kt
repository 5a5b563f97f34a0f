package com.calsania.rooplay.util

/**
 * This pairs a suffix with its step size. Being internal, DurationFormatter.kt can use it.
 */
internal data class TimeFormatUnit(val suffix: String, val increment: Int)
