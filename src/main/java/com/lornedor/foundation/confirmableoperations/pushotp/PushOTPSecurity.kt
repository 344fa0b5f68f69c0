package com.lornedor.foundation.confirmableoperations.pushotp

/**
 * Implementation of all security features required to create a OTP callback,
 * any strategy we decide to use to store data need to implements this interface.
 *
 */
interface PushOTPSecurity {

    /**
     * Stores in the strategy choice an [id] to associate an active strategy.
     */
    fun setAlias(id: String)

    /**
     * Retrieves the current alias stored in the strategy choice.
     *
     * @return Current alias or null if there's none.
     */
    fun getAlias(): String?

    /**
     * Deletes the current alias.
     */
    fun removeAlias()

    /**
     * Creates asymmetric key pair
     *
     * @return PEM string of the created public key, null if some error occurs
     */
    fun generateKeyPair(): String?

    /**
     * Deletes public and private key
     */
    fun deleteKeyPair()

    /**
     * Decrypt using current key strategy
     *
     * @return Decrypted message, null if some error occurs
     */
    fun decrypt(data: String): String?

    /**
     * The id this device was trusted under (its alias), or null when it is not trusted.
     */
    fun getDeviceId(): String? = getAlias()?.takeIf { it.isNotBlank() }

    /**
     * The stored push OTP credentials of this device; null or blank when none are stored.
     */
    fun getStoredCredentials(): String? = getDeviceId()

    /**
     * Forgets this device's key pair and alias.
     */
    fun deleteKeys() {
        deleteKeyPair()
        removeAlias()
    }
}
