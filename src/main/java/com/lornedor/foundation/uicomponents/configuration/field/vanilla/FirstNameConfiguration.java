/*
 * Supplies key firstNameFieldType plus three shared name evaluations, which subclasses for other
 * single-line fields reach through this class.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.R;
import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;
import com.lornedor.foundation.uicomponents.evaluation.CommonEvaluations;
import com.lornedor.foundation.uicomponents.evaluation.Evaluation;

import java.util.regex.Pattern;

/**
 * Single line text field for first name.
 *
 */
public class FirstNameConfiguration implements FieldConfiguration {

    /**
     * Matches any string containing at least one backslash, because .* on both sides lets
     * matches() cover the whole input; the text a\b matches, ab does not.
     */
    private static final Pattern backslashPattern = Pattern.compile(".*[\\\\].*");

    /**
     * True when the whole input does not match CommonEvaluations.latinLetterPattern, since
     * matches() checks the full string.
     */
    public static final Evaluation invalidCharacters = new Evaluation<String, Integer>(
            input -> !CommonEvaluations.latinLetterPattern.matcher(input).matches(),
            R.string.q);

    public static final Evaluation backslashNotAllowed = new Evaluation<String, Integer>(
            input -> backslashPattern.matcher(input).matches(),
            R.string.q);

    /**
     * True above 30 characters: a length of 31 triggers it, 30 does not.
     */
    public static final Evaluation tooLong = new Evaluation<String, Integer>(
            input -> input.length() > 30,
            R.string.r);

    @Override
    public String getType() {
        return "firstNameFieldType";
    }
}
