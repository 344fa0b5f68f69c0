/*
 * Holds one required fieldName; as a plain class, equality is by identity, not by value.
 */
package com.lornedor.foundation.config.domain.entities

class GetMasterListQuery(
    val fieldName: String,
)
