package com.lornedor.foundation.lowcode.utility

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.reflect.KClass

/**
 * Decodes the UTF-8 JSON of the stream into an instance of the data model; null on failure.
 */
fun parseJsonStream(jsonFile: InputStream, dataModel: KClass<*>) : Any? {
    // Malformed JSON and IO failures both give null. Gson also returns null for empty input, so
    // null does not always mean an exception occurred.
    try {
        val gson = Gson()
        val bufferReader = BufferedReader(InputStreamReader(jsonFile, Charsets.UTF_8))
        // use closes the reader and the wrapped stream, even when reading fails.
        val json = bufferReader.use { it.readText() }
        return gson.fromJson(json, dataModel.java)
    } catch (e: Exception) {
        return null
    }
}

fun parseJsonResource(context: Context, resID: Int, dataModel: KClass<*>) : Any? {
    try {
        // An unknown resource ID throws Resources.NotFoundException, which is caught here and
        // gives null.
        val inputStream: InputStream = context.resources.openRawResource(resID)
        return parseJsonStream(inputStream, dataModel)
    } catch (e: Exception) {
        return null
    }
}

/**
 * Typed form: decodes the raw resource into [dataModel], or null.
 */
@JvmName("parseTypedJsonResource")
fun <T : Any> Context.parseJsonResource(resID: Int, dataModel: KClass<T>): T? =
    parseJsonResource(this, resID, dataModel)?.let { dataModel.java.cast(it) }
