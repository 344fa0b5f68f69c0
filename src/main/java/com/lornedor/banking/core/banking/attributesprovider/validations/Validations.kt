package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A data class that represents a collection of validations for a field.
 *
 * @property maxLength The maximum length validation rule.
 * @property maximum The maximum value validation rule.
 * @property minLength The minimum length validation rule.
 * @property minimum The minimum value validation rule.
 * @property pattern The regex pattern validation rule.
 */
data class Validations(
        @SerializedName("maxLength") private val maxLength: MaxLength?,
        @SerializedName("maximum") private val maximum: Maximum?,
        @SerializedName("minLength") private val minLength: MinLength?,
        @SerializedName("minimum") private val minimum: Minimum?,
        @SerializedName("pattern") private val pattern: PatternValidation?
) : Serializable {

    //a list of all the available validations, not empty if at least one validation is available
    val validations: List<Validation>
        get() {
            // Rebuilt on every read, so each call returns a new list. The order is fixed: pattern,
            // minLength, maxLength, minimum, maximum. Null rules are skipped, and if all five are
            // null the list is empty.
            val list = mutableListOf<Validation>()
            pattern?.let { list.add(pattern) }
            minLength?.let { list.add(minLength) }
            maxLength?.let { list.add(maxLength) }
            minimum?.let { list.add(minimum) }
            maximum?.let { list.add(maximum) }
            return list
        }
}
