/*
 * Declares an internal CryptographyManager implementation that adds no members of its own.
 */
package com.lornedor.foundation.auth.data

import com.lornedor.foundation.auth.domain.interfaces.CryptographyManager

internal class DefaultCryptographyManager : CryptographyManager
