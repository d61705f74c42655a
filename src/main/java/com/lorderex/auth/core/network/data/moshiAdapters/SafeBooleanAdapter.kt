/*
 * Lenient Moshi boolean adapter that accepts JSON booleans, numbers or strings and writes values
 * back as the strings "1" or "0".
 */
package com.lorderex.auth.core.network.data.moshiAdapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

internal class SafeBooleanAdapter {

    @FromJson
    @SafeBoolean
    @Suppress("unused")
    fun fromJson(reader: JsonReader): Boolean? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<JsonReader>()
                null
            }

            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            // Any nonzero integer is true, e.g. 2 or -1; only 0 is false.
            JsonReader.Token.NUMBER -> reader.nextInt() != 0
            JsonReader.Token.STRING -> @Suppress("DEPRECATION")
            // Lowercasing makes "TRUE" match, while text it does not recognize, such as "yes",
            // gives null.
            when (reader.nextString().lowercase()) {
                "1", "true" -> true
                "0", "false" -> false
                else -> null
            }

            else -> null
        }
    }

    @ToJson
    @Suppress("unused")
    fun toJson(@SafeBoolean value: Boolean?): String {
        // Null and false both write "0".
        return if (value == true) "1" else "0"
    }
}
