// Part of the AndroidKeyStore stand-in (see AndroidKeyStoreProvider): KeyStore "AndroidKeyStore".
// Like the device's, it is loaded with null parameters and has no file to store to.
package com.lornedor.stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration

class AndroidKeyStoreSpi : KeyStoreSpi() {

    private val entries get() = KeyEntries.entries

    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()

    override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.chain?.firstOrNull()

    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created?.let { Date(it.time) }

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
        // Any key is kept as given: the device's store turns down a private key that comes with no
        // certificate chain, which this stub accepts.
        entries[alias] = KeyEntries.Entry(key, chain?.clone())
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) {
        throw KeyStoreException("Operation not supported because key encoding is unknown")
    }

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        if (entries[alias]?.key != null) throw KeyStoreException("Entry exists and is not a trusted certificate")
        entries[alias] = KeyEntries.Entry(null, arrayOf(cert))
    }

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

    override fun engineSize(): Int = entries.size

    override fun engineIsKeyEntry(alias: String): Boolean = entries[alias]?.key != null

    override fun engineIsCertificateEntry(alias: String): Boolean = entries[alias]?.let { it.key == null } ?: false

    override fun engineGetCertificateAlias(cert: Certificate): String? =
        entries.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key

    override fun engineStore(stream: OutputStream?, password: CharArray?) {
        throw UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream")
    }

    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        require(stream == null) { "InputStream not supported" }
        require(password == null) { "password not supported" }
    }
}
