/*
 * Wraps the values of one theme search result; reading values before it is set throws.
 */
package com.lornedor.foundation.config.data.repositories.source.remote.datamapping

class SBSFoundationThemeConfigResponseDTO {
    lateinit var values: SBSFoundationThemeValuesResponseDTO
        private set
}
