/*
 * Supplies key nickFieldType and five shared evaluations on the nick string, each a predicate
 * paired with a string resource.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.R;
import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;
import com.lornedor.foundation.uicomponents.evaluation.CommonEvaluations;
import com.lornedor.foundation.uicomponents.evaluation.Evaluation;

/**
 * Nick field.
 *
 */
public class NickConfiguration implements FieldConfiguration {

    /**
     * An empty string also trips tooShort, since length 0 is below 3, so both evaluations are true
     * for it.
     */
    public static final Evaluation emptyCheck = new Evaluation<String, Integer>(
            input -> input.isEmpty(),
            R.string.j0);

    /**
     * Negated full-string match: true when the input does not fully match
     * CommonEvaluations.letterStartPattern.
     */
    public static final Evaluation invalidCharacters = new Evaluation<String, Integer>(
            input -> !CommonEvaluations.letterStartPattern.matcher(input).matches(),
            R.string.u);

    public static final Evaluation forbiddenPattern = new Evaluation<String, Integer>(
            input -> CommonEvaluations.specialOrSpacePattern.matcher(input).matches(),
            R.string.s);

    /**
     * The accepted length range is 3 to 32: length 2 trips tooShort, 33 trips tooLong, and 3 and
     * 32 trip neither; this shares resource R.string.s with forbiddenPattern.
     */
    public static final Evaluation tooLong = new Evaluation<String, Integer>(
            input -> input.length() > 32,
            R.string.s);

    public static final Evaluation tooShort = new Evaluation<String, Integer>(
            input -> input.length() < 3,
            R.string.t);

    @Override
    public String getType() {
        return "nickFieldType";
    }

}
