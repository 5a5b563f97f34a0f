/*
 * Holds the media-type string used to label JSON HTTP content.
 */
package com.calsania.lucy.http

object HttpContentType {
    const val Json = "application/json"
}
