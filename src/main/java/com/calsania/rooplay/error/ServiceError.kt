/*
 * Pairs a numeric error code with a readable description.
 */
package com.calsania.rooplay.error

data class ServiceError(val code: Int, val description: String)
