// Part of the AndroidKeyStore stand-in (see AndroidKeyStoreProvider): the entries, held in memory,
// and the JVM's own providers that make the key material (never this stand-in itself).
package com.lornedor.stubs.keystore

import java.security.Key
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.security.cert.Certificate
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator

internal object KeyEntries {

    class Entry(val key: Key?, val chain: Array<Certificate>?) {
        val created = Date()
    }

    val entries = ConcurrentHashMap<String, Entry>()

    fun softwareKeyGenerator(algorithm: String): KeyGenerator =
        Security.getProviders("KeyGenerator.$algorithm")?.firstOrNull { it.name != AndroidKeyStoreProvider.NAME }
            ?.let { KeyGenerator.getInstance(algorithm, it) }
            ?: throw NoSuchAlgorithmException("no software KeyGenerator $algorithm")

    fun softwareKeyPairGenerator(algorithm: String): KeyPairGenerator =
        Security.getProviders("KeyPairGenerator.$algorithm")?.firstOrNull { it.name != AndroidKeyStoreProvider.NAME }
            ?.let { KeyPairGenerator.getInstance(algorithm, it) }
            ?: throw NoSuchAlgorithmException("no software KeyPairGenerator $algorithm")
}
