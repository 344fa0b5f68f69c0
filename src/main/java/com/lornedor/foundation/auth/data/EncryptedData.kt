/*
 * Holds a cipher text and its initialization vector as byte arrays, with equality, hashing and
 * string output based on array contents rather than array identity.
 */
package com.lornedor.foundation.auth.data

import java.util.Arrays

class EncryptedData {

    constructor(cipherText: ByteArray, initializationVector: ByteArray) {
        this.cipherText = cipherText
        this.initializationVector = initializationVector
    }

    private var cipherText: ByteArray? = null
    private var initializationVector: ByteArray? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncryptedData) {
            return false
        }

        // Arrays.equals compares element by element, so two instances built from separate but
        // identical arrays are equal.
        if (!Arrays.equals(cipherText, other.cipherText)) {
            return false
        }
        if (!Arrays.equals(initializationVector, other.initializationVector)) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Combines both content hashes so that equal instances hash alike, keeping hashCode
        // consistent with equals.
        var result = cipherText.contentHashCode()
        result = 31 * result + initializationVector.contentHashCode()
        return result
    }

    override fun toString() =
        "EncryptedData(cipherText=${cipherText.contentToString()}, " +
            "initializationVector=${initializationVector.contentToString()})"
}
