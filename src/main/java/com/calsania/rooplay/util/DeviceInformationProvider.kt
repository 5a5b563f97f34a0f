/*
 * Returns device information built from a fixed version name and code.
 */
package com.calsania.rooplay.util

fun current() =
    DeviceInformation("5.0.2", 500477.toString())
