/*
 * Declares JSON conversion keyed by a KClass, so one codec serves any non-null type.
 */
package com.calsania.serialization

import kotlin.reflect.KClass

interface IJsonCodec {
    fun <T : Any> serialize(klass: KClass<T>, value: T): String

    /**
     * Returns null for empty or unreadable JSON.
     */
    fun <T : Any> deserialize(klass: KClass<T>, json: String): T?
}
