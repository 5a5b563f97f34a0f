/*
 * Implements IJsonCodec over one Gson instance. It passes the Kotlin class's Java class to Gson,
 * so Gson reads and writes exactly that type.
 */
package com.calsania.serialization

import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlin.reflect.KClass

class GsonJsonCodec : IJsonCodec {
    private val _gson = Gson()

    override fun <T : Any> serialize(klass: KClass<T>, value: T): String {
        return _gson.toJson(value, klass.java)
    }

    override fun <T : Any> deserialize(klass: KClass<T>, json: String): T? {
        // Gson gives null for an empty string; bad JSON throws, which also gives null.
        return try {
            _gson.fromJson(json, klass.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}
