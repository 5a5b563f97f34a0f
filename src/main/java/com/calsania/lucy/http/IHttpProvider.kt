/*
 * Makes one HTTP call with raw byte content and reports through a success callback or a failure
 * callback. Each callback is given the headers, the status and the body bytes.
 */
package com.calsania.lucy.http

interface IHttpProvider {
    fun Call(
        method: String,
        url: String,
        headers: Map<String, String>,
        contentType: String,
        content: ByteArray,
        onSuccess: (headers: Map<String, String>, status: Int, result: ByteArray) -> Unit,
        onFailure: (headers: Map<String, String>, status: Int, result: ByteArray) -> Unit,
    )
}
