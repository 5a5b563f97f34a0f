package com.calsania.rooplay.util

/**
 * This pairs a suffix with its step size. Being private, it is visible only in this file.
 */
private data class TimeFormatUnit(val suffix: String, val increment: Int)
