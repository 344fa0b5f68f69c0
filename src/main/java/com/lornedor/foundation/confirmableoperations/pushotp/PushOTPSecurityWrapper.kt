/*
 * Implements PushOTPSecurity with an RSA key pair manager and a JWE decrypter, keeping the alias
 * in encrypted shared preferences under OTP_ALIAS_KEY. Key generation returns the public key as
 * PEM, and decryption uses the default pair's private key.
 */
package com.lornedor.foundation.confirmableoperations.pushotp

import android.content.Context
import android.util.Base64
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.security.encryption.JWEManager
import com.lornedor.foundation.security.encryption.RSAKeyPairManager
import java.security.PublicKey

internal class PushOTPSecurityWrapper(private val context: Context): PushOTPSecurity {

    private val jweManager = JWEManager()
    private val keyPairManager = RSAKeyPairManager.createDefault()

    /**
     * Returns "" rather than null when no alias is stored, and the interface's getDeviceId turns
     * that blank into null.
     */
    override fun getAlias(): String? =
        EncryptSharedPreferences.getEncryptedPreferences(context, TAG).getString(OTP_ALIAS_KEY, "")

    override fun setAlias(id: String) {
        EncryptSharedPreferences.getEncryptedPreferences(context, TAG).edit().apply {
            putString(OTP_ALIAS_KEY, id)
            apply()
        }
    }

    override fun removeAlias() {
        EncryptSharedPreferences.getEncryptedPreferences(context, TAG).edit().apply {
            remove(OTP_ALIAS_KEY)
            apply()
        }
    }

    /**
     * Null when the manager yields no pair, which PushOTPController reports as a setup error.
     */
    override fun generateKeyPair() = keyPairManager.generateKeyPair()?.let { keyPair->
        keyPair!!.public.toPem()
    }

    /**
     * Wipes only the keys; the alias stays until removeAlias is called.
     */
    override fun deleteKeyPair() {
        keyPairManager.wipe()
    }

    override fun decrypt(data: String) = keyPairManager.getDefaultKeyPair()?.let {
        jweManager.decrypt(data, it.private)
    }

    /**
     * NO_WRAP keeps the whole Base64 body on one line between the header and the footer.
     */
    private fun PublicKey.toPem(): String {
        val builder = StringBuilder()
        builder.append("-----BEGIN PUBLIC KEY-----\n")
        val base64 = Base64.encodeToString(this.encoded, Base64.NO_WRAP)
        builder.append(base64)
        builder.append("\n-----END PUBLIC KEY-----")
        return builder.toString()
    }


    internal companion object {
        private const val TAG = "PushOTPSecurityWrapper"
        const val OTP_ALIAS_KEY = "OTP_UUID_ALIAS"
    }
}
