/*
 * The request fields (method, url, query, headers, body) sit beside the response fields (status,
 * headers, body) and an Outcome of None, Success or Failure.
 */
package com.calsania.lucy.request

/**
 * The values of one HTTP request as sent, and of its response once completed.
 */
interface IRequest {
    var Id: Long
    var StatusCode: Int
    var Method: String
    var EndpointUrl: String
    var QueryString: String
    var Headers: MutableMap<String, String>
    var Body: ByteArray
    var Outcome: RequestOutcome
    var ResponseHeaders: MutableMap<String, String>
    var ResponseBody: ByteArray
}
