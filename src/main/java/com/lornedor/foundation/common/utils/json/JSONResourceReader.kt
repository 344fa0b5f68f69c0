/*
 * Reads a raw resource as UTF-8 text into rawJson once, at construction. jsonObject parses that
 * text again on each access, so each read returns a new JSONObject.
 */
package com.lornedor.foundation.common.utils.json

import android.content.res.Resources

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringWriter

import org.json.JSONObject

class JSONResourceReader(resources: Resources, id: Int) {

    val rawJson: String

    val jsonObject get() = JSONObject(rawJson)

    init {
        val resourceStream = resources.openRawResource(id)
        val writer = StringWriter()
        try {
            val resourceReader = BufferedReader(InputStreamReader(resourceStream, "UTF-8"))
            // Lines are joined with their line breaks removed.
            var line: String? = resourceReader.readLine()
            while (line != null) {
                writer.write(line)
                line = resourceReader.readLine()
            }
        } catch (e: Exception) {
            // Any read failure comes out of the constructor as an unchecked RuntimeException,
            // after finally has closed the stream.
            throw RuntimeException(e)
        } finally {
            resourceStream.close()
        }
        rawJson = writer.toString()
    }

}
