package com.lornedor.foundation.security.encryption

import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter

import java.security.PrivateKey

class JWEManager : EncryptorManager {
	/**
	 * Decrypts the JWE token with the given RSA private key
	 * @param payload The JWE token
	 * @return payload or null in case of an exception
	 **/
	fun decrypt(payload: String, privateKey: PrivateKey): String?
	{
		// Parse failures, a wrong key or an unsupported algorithm all return null instead of
		// throwing.
		return try {
			val jweObject: JWEObject = JWEObject.parse(payload)

			// The object is decrypted in place, and this must happen before the payload is read.
			jweObject.decrypt(RSADecrypter(privateKey))

			jweObject.payload.toString() // gives the payload
		} catch (e: Exception) {
			null
		}
	}
}
