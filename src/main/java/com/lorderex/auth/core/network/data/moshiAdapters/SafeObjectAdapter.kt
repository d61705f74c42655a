/*
 * Wraps a delegate adapter so that null or array JSON becomes null and everything else is parsed
 * by the delegate, while writing always goes straight to the delegate.
 */
package com.lorderex.auth.core.network.data.moshiAdapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal class SafeObjectAdapter<T>(
    private val delegate: JsonAdapter<T?>,
) : JsonAdapter<T?>() {

    @FromJson
    @SafeObject
    @Suppress("unused")
    override fun fromJson(reader: JsonReader): T? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<Any?>()
                null
            }

            JsonReader.Token.BEGIN_ARRAY -> {
                // The whole array is consumed so the reader stays in place for the next field,
                // e.g. [] where an object was expected yields null.
                reader.skipValue()
                null
            }

            else -> delegate.fromJson(reader)
        }
    }

    @ToJson
    @Suppress("unused")
    override fun toJson(writer: JsonWriter, value: T?) {
        delegate.toJson(writer, value)
    }
}
