// Stand-in for the device's AndroidKeyStore (the "AndroidKeyStore" java.security provider of Android,
// which Robolectric does not have). Keys are made in software by the JVM's own providers and held in
// memory for the life of the process, under the alias that the KeyGenParameterSpec names:
// KeyStore "AndroidKeyStore" (load(null), containsAlias, getKey, getCertificate, deleteEntry, ...),
// KeyGenerator "AES" (security-crypto's MasterKeys, Tink's master key) and KeyPairGenerator "RSA"
// (the app's JWE key pair, with a self-signed certificate holding the public key).
// Installed by the tests and the run (AndroidKeyStoreProvider.install()), never by the app.
package com.lornedor.stubs.keystore

import java.security.Provider
import java.security.Security

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android key store") {

    init {
        put("KeyStore.$NAME", AndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AndroidKeyStoreKeyGeneratorSpi.Aes::class.java.name)
        put("KeyPairGenerator.RSA", AndroidKeyStoreKeyPairGeneratorSpi.Rsa::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /**
         * Registers the provider (once per class loader: a provider left by another Robolectric
         * sandbox is replaced, since it knows that sandbox's android classes only).
         */
        @JvmStatic
        @Synchronized
        fun install() {
            val present = Security.getProvider(NAME)
            if (present != null && present.javaClass == AndroidKeyStoreProvider::class.java) return
            if (present != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
