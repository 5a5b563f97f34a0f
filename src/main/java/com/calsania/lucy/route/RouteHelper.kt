/*
 * Looks up the RoutePath annotation on a reified type argument or on an object's runtime class.
 */
package com.calsania.lucy.route

object RouteHelper {
    inline fun <reified T : Any> GetRoutePath(): RoutePath {
        return T::class.annotations.find { annotation -> annotation is RoutePath } as RoutePath
    }

    fun GetRoutePath(requestDto: Any?): RoutePath {
        // Throws when requestDto is null or its class lacks RoutePath.
        return requestDto!!::class.annotations.find { annotation -> annotation is RoutePath } as RoutePath
    }

}
