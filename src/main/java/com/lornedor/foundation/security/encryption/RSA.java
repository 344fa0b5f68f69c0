/*
 * Declares an empty public class holding one empty private inner class.
 */
package com.lornedor.foundation.security.encryption;

public class RSA {
    private class KeyPairUtils {
    }
}
