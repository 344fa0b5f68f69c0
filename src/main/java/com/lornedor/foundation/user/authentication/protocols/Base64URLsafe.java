/*
 * Declares an empty public class with no fields or methods.
 */
package com.lornedor.foundation.user.authentication.protocols;

public class Base64URLsafe {

}
