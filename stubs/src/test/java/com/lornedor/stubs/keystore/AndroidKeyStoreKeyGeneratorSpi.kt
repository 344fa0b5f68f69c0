// Part of the AndroidKeyStore stand-in (see AndroidKeyStoreProvider): KeyGenerator "AES" of the
// "AndroidKeyStore" provider. Initialised with a KeyGenParameterSpec; the key is kept under its alias.
package com.lornedor.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.security.InvalidAlgorithmParameterException
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

abstract class AndroidKeyStoreKeyGeneratorSpi(
    private val algorithm: String,
    private val defaultKeySize: Int,
) : KeyGeneratorSpi() {

    private var spec: KeyGenParameterSpec? = null
    private var random: SecureRandom? = null

    override fun engineInit(random: SecureRandom?) {
        throw UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter")
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter")
    }

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("Cannot initialize without a KeyGenParameterSpec parameter")
        if (spec.keystoreAlias == null) throw InvalidAlgorithmParameterException("KeyGenParameterSpec has no alias")
        this.spec = spec
        this.random = random
    }

    override fun engineGenerateKey(): SecretKey {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val generator = KeyEntries.softwareKeyGenerator(algorithm)
        val keySize = if (spec.keySize > 0) spec.keySize else defaultKeySize
        random?.let { generator.init(keySize, it) } ?: generator.init(keySize)
        // Unlike the device's key store, where a generated key's getEncoded() gives null, this
        // hands back the software key with its bytes readable.
        val key = generator.generateKey()
        KeyEntries.entries[spec.keystoreAlias] = KeyEntries.Entry(key, null)
        return key
    }

    class Aes : AndroidKeyStoreKeyGeneratorSpi("AES", 128)
}
