package com.lornedor.foundation.security.encryption

import java.security.KeyPair

abstract class RSAKeyPairManager(open val alias: String) {
	/**
	 * Checks if the key pair of this alias exists
	 */
	abstract fun exists(): Boolean

	/**
	 * Key pair generation using parameters needed to decrypt
	 */
	abstract fun generateKeyPair(): KeyPair

	/**
	 * Method to read the key pairs associated to an alias (public and private)
	 * @param keyAlias: The String name of the keypairs
	 * @return[KeyPair]: The key pairs. If the keys do not exist then null result
	 */
	abstract fun getKeyPair(keyAlias: String): KeyPair?
	fun getDefaultKeyPair(): KeyPair? {
		// Both exists() and this lookup use the default alias, so other aliases are ignored.
		return if (exists()) getKeyPair(alias)
		else null
	}

	/**
	 * Method used to delete the key pair using the alias
	 * @param keyAlias: The String name of the keypairs
	 */
	abstract fun deleteKey(keyAlias: String)

	/**
	 * Method to wipe a key from the device
	 * @param keyAlias: The String name of the keypairs. If omitted then the default key pair will be removed
	 */
	fun wipe(keyAlias: String = alias) {
		// With no argument, the default alias is removed.
		deleteKey(keyAlias)
	}

	companion object {
		/**
		 * This always builds the AndroidKeyStore implementation with its default alias.
		 */
		fun createDefault(): RSAKeyPairManager {
			return RSAKeyPairAndroid()
		}
	}
}
