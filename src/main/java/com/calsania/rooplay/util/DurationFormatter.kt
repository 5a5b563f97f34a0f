/*
 * Formats a count of seconds as hours, minutes and seconds.
 */
package com.calsania.rooplay.util

private val units = listOf(TimeFormatUnit("h", 60 * 60), TimeFormatUnit("m", 60), TimeFormatUnit("s", 1))

// Leading units with a zero count are left out; less than a second, or a time past, reads 0s.
fun format(seconds: Long): String {
    val output = StringBuilder("")

    var remaining = seconds
    var started = false

    for (unit in units) {
        val count = remaining / unit.increment
        remaining -= count * unit.increment

        // The separator is added before started is updated, so the first unit shown has no leading
        // space. Later units show even when zero: 3605 gives 1h 0m 5s.
        output.append(if (!started) "" else " ")

        started = started || count > 0

        if (started) {
            output.append("${count}${unit.suffix}")
        }
    }

    return if (started) output.toString() else "0${units.last().suffix}"
}
