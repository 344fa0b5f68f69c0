/*
 * Holds a required listId and locale; as a plain class, two instances are equal only if they are
 * the same object.
 */
package com.lornedor.foundation.config.domain.entities

class GetBankReferenceDataQuery(
    val listId: String,
    val locale: String,
)
