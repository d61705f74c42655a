/*
 * Moshi qualifier marking booleans that SafeBooleanAdapter reads leniently.
 */
package com.lorderex.auth.core.network.data.moshiAdapters

import com.squareup.moshi.JsonQualifier

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
internal annotation class SafeBoolean
