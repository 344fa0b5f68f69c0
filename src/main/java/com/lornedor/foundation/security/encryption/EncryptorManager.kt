package com.lornedor.foundation.security.encryption

/**
 * Marker contract for the encryption managers
 */
interface EncryptorManager
