/*
 * Holds the consent lookup inputs; by default it asks for no identifiers and includes
 * locale-specific attributes.
 */
package com.lornedor.foundation.config.domain.usecases

class GetConsentsStageConfigUseCaseRequestValue(
    val consentIdentifier: List<String> = emptyList(),
    val includeLocaleSpecificAttributes: Boolean = true
)
