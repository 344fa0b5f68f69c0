// Part of the AndroidKeyStore stand-in (see AndroidKeyStoreProvider): KeyPairGenerator "RSA" of the
// "AndroidKeyStore" provider. Initialised with a KeyGenParameterSpec; the pair is kept under its
// alias with a self-signed certificate (subject, serial and validity from the spec) holding the
// public key.
package com.lornedor.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.RSAKeyGenParameterSpec
import java.util.concurrent.TimeUnit
import okhttp3.tls.HeldCertificate

abstract class AndroidKeyStoreKeyPairGeneratorSpi(
    private val algorithm: String,
    private val defaultKeySize: Int,
) : KeyPairGeneratorSpi() {

    private var spec: KeyGenParameterSpec? = null
    private var random: SecureRandom? = null

    override fun initialize(keysize: Int, random: SecureRandom?) {
        throw IllegalArgumentException("Cannot initialize without a KeyGenParameterSpec parameter")
    }

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("Cannot initialize without a KeyGenParameterSpec parameter")
        if (spec.keystoreAlias == null) throw InvalidAlgorithmParameterException("KeyGenParameterSpec has no alias")
        this.spec = spec
        this.random = random
    }

    override fun generateKeyPair(): KeyPair {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val generator = KeyEntries.softwareKeyPairGenerator(algorithm)
        val random = random ?: SecureRandom()
        val algorithmSpec = spec.algorithmParameterSpec
        if (algorithmSpec is RSAKeyGenParameterSpec) {
            generator.initialize(algorithmSpec, random)
        } else {
            generator.initialize(if (spec.keySize > 0) spec.keySize else defaultKeySize, random)
        }
        // The private key comes straight from a JVM provider, so its getEncoded() gives the key
        // bytes, where the device's key store gives null.
        val pair = generator.generateKeyPair()
        KeyEntries.entries[spec.keystoreAlias] = KeyEntries.Entry(pair.private, arrayOf<Certificate>(selfSigned(spec, pair)))
        return pair
    }

    private fun selfSigned(spec: KeyGenParameterSpec, pair: KeyPair): Certificate {
        val subject = spec.certificateSubject?.name ?: "CN=fake"
        val notBefore = spec.certificateNotBefore?.time ?: 0L
        val notAfter = spec.certificateNotAfter?.time
            ?: (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365L * 30))
        return HeldCertificate.Builder()
            .keyPair(pair)
            .commonName(subject.removePrefix("CN="))
            .serialNumber(spec.certificateSerialNumber?.toLong() ?: 1L)
            .validityInterval(notBefore, notAfter)
            .build()
            .certificate
    }

    class Rsa : AndroidKeyStoreKeyPairGeneratorSpi("RSA", 2048)
}
