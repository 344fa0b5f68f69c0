/*
 * Declares an empty interface with no members, so it imposes no contract.
 */
package com.lornedor.foundation.auth.domain.interfaces

interface CryptographyManager {
}
