/*
 * Supplies the type key amountFieldType and a shared evaluation whose predicate is true for an
 * empty input string.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.R;
import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;
import com.lornedor.foundation.uicomponents.evaluation.Evaluation;

/**
 * Amount field.
 *
 */
public class AmountConfiguration implements FieldConfiguration {

    /**
     * Built once when the class loads; the input must be non-null, since isEmpty is called on it.
     */
    public static final Evaluation emptyCheck = new Evaluation<String, Integer>(
            input -> input.isEmpty(),
            R.string.a);

    @Override
    public String getType() {
        return "amountFieldType";
    }
}
