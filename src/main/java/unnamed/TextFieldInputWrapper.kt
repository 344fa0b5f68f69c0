package unnamed

import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.TextFieldProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.util.regex.Pattern

/**
 * Any string toDouble cannot parse, including an empty one, yields defaultValue. So an unparseable
 * bound compares as 0 by default.
 */
fun String.parseDoubleOrDefault(defaultValue: Double = 0.0): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        defaultValue
    }
}


/**
 * Validates the given input text based on the provided criteria.
 *
 * The returned errors are localized using [packageName]
 *
 * @param value The input text to be validated.
 * @param type The type of input, e.g. "integer" or "amount".
 * @param props The text field property containing min and max values for validation.
 * @param packageName The package name used for error messages.
 * @return true if the value is valid, false otherwise (the error is set on [sbsTextField]).
 */
fun validateTextField(
    value: String,
    type: String,
    props: TextFieldProps? = null,
    packageName: LowCodeController.PACKAGE,
    sbsTextField: SBSTextField,
    textFieldLabel: String,
    defaultFractionDigit : Int ? = null
): Boolean {
    // Check for empty value
    if (value.isBlank()) {
        // A null defaultErrorText is looked up as an empty key.
        sbsTextField.setError(
            LocalizationUtils.getLocalizedString(packageName, props?.defaultErrorText ?: "")
        )
        return false
    }

    // Validate numeric input
    val isNumeric = when (type) {
        "integer" -> value.all { it.isDigit() }
        else -> value.all { it.isDigit() || it == '.' } && !value.endsWith(".")
    }
    // Input with a sign, a trailing dot or other characters gets the range message, not a format
    // message. Leading dots and several dots pass this check.
    if (!isNumeric) {
        val errorMessage = rangeErrorMessage(props, packageName, textFieldLabel)
        return sbsTextField.rejectWithError(errorMessage)
    }

    // Null for input such as "1.2.3". The max check then uses Double.MIN_VALUE, the smallest
    // positive double, and the min check uses Double.MAX_VALUE, so neither bound rejects it.
    val numericValue = value.toDoubleOrNull()

    // Check max value
    props?.maxValue?.let { maxValue ->
        if ((numericValue ?: Double.MIN_VALUE) > maxValue.parseDoubleOrDefault()) {
            val errorMessage = rangeErrorMessage(props, packageName, textFieldLabel)
            return sbsTextField.rejectWithError(errorMessage)
        }
    }

    // Check min value
    props?.minValue?.let { minValue ->
        if ((numericValue ?: Double.MAX_VALUE) < minValue.parseDoubleOrDefault()) {
            val errorMessage = rangeErrorMessage(props, packageName, textFieldLabel)
            return sbsTextField.rejectWithError(errorMessage)
        }
    }

    // With defaultFractionDigit 2 the pattern accepts "10" and "10.50" but rejects "10.5" and
    // "10.". Only a match goes on to the integer-digit check.
    if (type == "amount" && defaultFractionDigit != null) {
        val pattern = Pattern.compile("^\\d+(\\.\\d{$defaultFractionDigit})?$")
        if (!pattern.matcher(value).matches()) {
            sbsTextField.setError(
                LocalizationUtils.getLocalizedString(packageName, props?.invalidErrorText ?: "")
            )
            return false
        } else {
            if (!validateIntegerDigits(value, props, packageName, sbsTextField, textFieldLabel)) {
                return false
            }
        }
    }
    // Every input that passed the earlier checks ends with the 15-digit limit check.
    return validateDigitLimits(value, sbsTextField, packageName, textFieldLabel, props)
}

/**
 * Validates the length of the input value against a maximum length defined in the properties.
 *
 * Sets an error message on the provided [sbsTextField] if the validation fails.
 *
 * @param value The input string to be validated.
 * @param props The properties containing the maximum length allowed, or null if not applicable.
 * @param packageName The package name used for localization of error messages.
 * @param sbsTextField The custom input field where the error message will be set if validation fails.
 * @param textFieldLabel The label associated with the text field, used in error messages.
 * @return true if the validation passes, false otherwise.
 */
fun validateMaxLength(
    value: String,
    props: TextFieldProps?,
    packageName: LowCodeController.PACKAGE,
    sbsTextField: SBSTextField,
    textFieldLabel: String,
): Boolean {
    props?.maxLength?.let {
        val maxLength = it
        // The length counts every character, including the decimal point.
        if (value.length > maxLength) {
            val errorMessage = LocalizationUtils.getLocalizedString(
                packageName, "max_length_exceeded_error", textFieldLabel, maxLength.toString()
            )
            return sbsTextField.rejectWithError(errorMessage)
        }
    }
    return true
}

/**
 * Validates the number of integer digits in the given string value.
 *
 * This function checks whether the number of integer digits in the provided value exceeds
 * the specified length limit based on the `TextFieldProps`. If the value does not comply with
 * this constraint, an error message is set on the associated `SBSTextField`.
 *
 * @param value The string representation of the numeric value to be validated.
 * @param props An optional properties containing the maximum allowed length for integer digits.
 * @param packageName The package name used for localization of the error message.
 * @param sbsTextField The input field used to display validation error messages.
 * @param textFieldLabel A label associated with the text field for error messages.
 * @return `true` if the total number of integer digits is valid, `false` otherwise.
 */
fun validateIntegerDigits(
    value: String,
    props: TextFieldProps?,
    packageName: LowCodeController.PACKAGE,
    sbsTextField: SBSTextField,
    textFieldLabel: String,
): Boolean {
    props?.maxLength?.let {
        val maxLength = it
        // Count only the digits before the decimal point
        val integerPart = value.substringBefore(".")
        // For "12345.67" the integer part is "12345", giving 5 digits against maxLength.
        val totalDigits = integerPart.count { it.isDigit() }
        if (totalDigits > maxLength) {
            val errorMessage = LocalizationUtils.getLocalizedString(
                packageName, "max_length_exceeded_error", textFieldLabel, maxLength.toString()
            )
            return sbsTextField.rejectWithError(errorMessage)
        }
    }
    return true
}

/**
 * Validates the digit limits of a given input string according to specified criteria.
 *
 * The returned error messages are localized using [packageName]
 *
 * This function checks if the input string adheres to defined digit limits depending on
 * whether it contains a decimal point or not. It also considers additional properties of
 * a text field to adjust validation rules.
 *
 * @param value The input string to be validated.
 * @param sbsTextField The custom input field used to display validation error messages.
 * @param packageName The package name used to retrieve localized error messages.
 * @param textFieldLabel The label for the text field associated with validation.
 * @param props An optional property containing properties defining validation rules.
 * @return A boolean indicating whether the input passes validation (true) or fails (false).
 */
fun validateDigitLimits(
    value: String,
    sbsTextField: SBSTextField,
    packageName: LowCodeController.PACKAGE,
    textFieldLabel: String,
    props: TextFieldProps?,
): Boolean {
    val totalLimit = 15
    // With a dot, each side may hold 0 to 15 digits, so ".5" and "5." both match. Without a dot, 1
    // to 15 digits are required.
    val pattern = if (value.contains(".")) {
        Regex("^\\d{0,$totalLimit}(\\.\\d{0,$totalLimit})?$")
    } else {
        Regex("^\\d{1,$totalLimit}$")
    }

    // If the value doesn't match the pattern, set the error and return false
    if (!pattern.matches(value)) {
        // A dotted value uses invalidErrorText, falling back to defaultErrorText. An undotted one
        // can only fail on length, so it reports the limit of 15.
        val errorMessage = if (value.contains(".")) {
            LocalizationUtils.getLocalizedString(packageName, props?.invalidErrorText ?: props?.defaultErrorText?:"")
        } else {
            LocalizationUtils.getLocalizedString(
                packageName,
                "max_length_exceeded_error",
                textFieldLabel,
                totalLimit.toString()
            )
        }
        return sbsTextField.rejectWithError(errorMessage)
    }
    return true
}

/**
 * Validates the provided PIN based on length and repetition rules.
 *
 * The function checks two main criteria:
 * 1. The PIN cannot consist of a single repeating digit (e.g., "111111").
 * 2. The PIN cannot contain a sequential series of digits of the specified length.
 *    For instance, for a PIN length of 4, "1234" and "0123" are invalid.
 *
 * @param pin The PIN to be validated, as a string of digits.
 * @param pinLength The required length of the PIN. It must be a positive integer.
 * @return Boolean true if the PIN is valid (i.e., does not violate the above rules),
 *         or false if it is invalid.
 */
fun isValidPin(pin: String, pinLength: Int): Boolean {
    // Reject a single repeating digit (e.g. "111111")
    if (pin.matches(Regex("^(\\d)\\1+$"))) return false

    // Reject consecutive sequences of the required length (e.g. "1234" or "0123")
    val digits = "0123456789"
    // Guard for sensible lengths
    val maxStart = 10 - pinLength
    // If pinLength > 10, there are no possible sequences anyway.
    if (maxStart < 0) return true

    // Only ascending runs are found, anywhere in the PIN. With pinLength 4, "912345" fails on
    // "1234" but "4321" passes. pinLength 0 rejects every PIN, since every string contains the
    // empty sequence.
    for (i in 0..maxStart) {
        val seq = digits.substring(i, i + pinLength)
        if (pin.contains(seq)) {
            return false
        }
    }
    // Passed both checks
    return true
}

/**
 * Constructs an error message for validating the range of a numeric input field based on the provided text field
 * properties and a label. This method uses a combination of the minimum and maximum values specified in the given
 * text field properties to generate a localized error message.
 *
 * The returned errors are localized using [packageName]
 *
 * @param props The input field properties containing optional minimum and maximum values, as well as localized
 * placeholder strings for default and invalid error messages.
 * @param fieldName The label or name of the input field for use in the constructed error message.
 * @return A localized error message string indicating the acceptable range or constraints for the input.
 */
fun rangeErrorMessage(
    props: TextFieldProps?,
    packageName: LowCodeController.PACKAGE,
    fieldName: String?,
): String {
    // Looked up even when a range message is returned instead.
    val defaultHint =
        LocalizationUtils.getLocalizedString(packageName, props?.invalidErrorText ?: "")
    // Both bounds give the min/max message. A single bound gives its own message, and no bounds
    // give the invalidErrorText hint.
    return when {
        props?.maxValue != null && props.minValue != null -> LocalizationUtils.getLocalizedString(
            packageName,
            "invalid_range_min_max",
            fieldName,
            props.minValue,
            props.maxValue
        )
        props?.maxValue != null -> LocalizationUtils.getLocalizedString(
            packageName,
            "invalid_range_max",
            fieldName,
            props.maxValue
        )

        props?.minValue != null -> LocalizationUtils.getLocalizedString(
            packageName,
            "invalid_range_min",
            fieldName,
            props.minValue
        )

        else -> defaultHint
    }
}

/**
 * Always returns false so a validator can return the call directly after setting the error.
 */
fun SBSTextField.rejectWithError(error: String): Boolean {
    setError(error)
    return false
}
