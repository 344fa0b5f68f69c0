/*
 * Declares an empty public class with no fields or methods.
 */
package com.lornedor.foundation.security.encryption;

public class RSABuilder {
}
