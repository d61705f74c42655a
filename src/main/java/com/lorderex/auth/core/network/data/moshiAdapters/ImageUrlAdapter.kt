/*
 * Moshi adapter for @ImageUrl fields that reads any scalar JSON value into a nullable string, and
 * passes only real JSON strings through resolveImageUrl.
 */
package com.lorderex.auth.core.network.data.moshiAdapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import images.resolveImageUrl

internal class ImageUrlAdapter {

    @FromJson
    @ImageUrl
    @Suppress("unused")
    fun fromJson(reader: JsonReader): String? {
        // Numbers and booleans keep their text without resolving, e.g. 42 gives "42" and true
        // gives "true"; objects and arrays give null.
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<JsonReader>()
                null
            }

            JsonReader.Token.STRING -> {
                resolveImageUrl(reader.nextString())
            }

            JsonReader.Token.NUMBER -> reader.nextString()
            JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
            else -> null
        }
    }

    @ToJson
    @Suppress("unused")
    fun toJson(@ImageUrl value: String?): String? {
        // just write the value; a null is written as a JSON null
        return value
    }
}
