/*
 * Holds an app's version name and version code as strings.
 */
package com.calsania.rooplay.util

data class DeviceInformation(val VersionName: String, val VersionCode: String)
