/*
 * Builds "name-code" from config, with "Unknown" and "unknown" as fallbacks.
 */
package com.calsania.rooplay.util

import e.d.config.ConfigProvider

fun versionString(config: ConfigProvider): String = "${config.getString("version.Name", "Unknown")}-${config.getString("version.Code", "unknown")}"
