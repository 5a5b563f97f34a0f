package com.calsania.lucy.route

/**
 * Route of a request DTO: Uri is appended to the factory's BaseUri, Method is the HTTP method.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RoutePath(val Uri: String, val Method: String)
