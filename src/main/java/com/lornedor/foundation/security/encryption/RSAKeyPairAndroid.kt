package com.lornedor.foundation.security.encryption

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey

class RSAKeyPairAndroid(alias: String = "RSA_JWE_ALIAS"): RSAKeyPairManager(alias) {

	override val alias = alias
	/**
	 * The AndroidKeyStore must be loaded, with null parameters, before any alias lookup.
	 */
	private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {load(null)}

	/**
	 * Checks if the key pair of this alias exists
	 */
	override fun exists(): Boolean {
		// This checks this.alias only, not an arbitrary alias.
		return getKeyPair(this.alias) != null
	}

	/**
	 * Key pair generation using parameters needed to decrypt
	 */
	override fun generateKeyPair(): KeyPair {
		// The key is created inside AndroidKeyStore under this.alias, and the private key never
		// leaves it.
		val keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")

		// Decrypt only, with RSA OAEP padding. A JWE using another padding or digest cannot be
		// opened with this key.
		keyGenerator.initialize(
			KeyGenParameterSpec.Builder(this.alias, KeyProperties.PURPOSE_DECRYPT )
				.setDigests(
					"SHA-1",
					"SHA-256",
					"SHA-512"
				)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
				.build()
		)

		// Generate and return the pair keys
		return keyGenerator.generateKeyPair()
	}

	/**
	 * Method to read the key pairs associated to an alias (public and private)
	 * @param keyAlias: The String name of the keypairs
	 * @return[KeyPair]: The key pairs. If the keys do not exist then null result
	 */
	override fun getKeyPair(keyAlias: String): KeyPair? {
		// Return null if the keystore does not contain the given certificate
		if (!keyStore.containsAlias(keyAlias)) return null

		// Extract the public key and private keys based on the alias
		val privateKey: PrivateKey? = keyStore.getKey(keyAlias, null) as? PrivateKey
		// Either half may be null, for example when the entry has no certificate or is not a
		// private key entry.
		val publicKey: PublicKey? = keyStore.getCertificate(keyAlias)?.publicKey

		// A KeyPair is still returned when halves are null, so callers must check each key.
		return KeyPair(publicKey, privateKey)
	}

	/**
	 * Method used to delete the key pair using the alias
	 * @param keyAlias: The String name of the keypairs
	 */
	override fun deleteKey(keyAlias: String) {
		// Deleting an absent alias does nothing.
		if (keyStore.containsAlias(keyAlias))
			keyStore.deleteEntry(keyAlias)
	}
}
