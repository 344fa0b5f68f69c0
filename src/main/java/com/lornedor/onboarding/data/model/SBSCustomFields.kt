/*
 * One custom field's four settings, Serializable so Java serialization can carry it.
 */
package com.lornedor.onboarding.data.model

import java.io.Serializable

data class SBSCustomFields (
    private val name: String,
    private val identifier: String,
    private val type: String,
    private val isMandatory: Boolean
) : Serializable
