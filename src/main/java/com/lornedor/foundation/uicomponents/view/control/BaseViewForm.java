package com.lornedor.foundation.uicomponents.view.control;

import android.view.View;

import com.lornedor.foundation.uicomponents.view.control.input.InputField;

import java.util.Set;

public class BaseViewForm {

    private Set fields;
    private View submitView;
    private boolean active;
    /**
     * When set, the submit view state is updated even while {@code active} is set.
     */
    public boolean forceUpdate;

    private boolean isEnabledForUpdates() {
        return forceUpdate || !active;
    }

    private boolean isTracked(InputField field) {
        return fields != null && fields.contains(field);
    }

    /**
     * @return the field placed higher (smaller {@link InputField#getY()}),
     * the non-null one if only one is given, or {@code null} if both are {@code null}.
     */
    private InputField higherOf(InputField field, InputField other) {
        if (field == null && other == null)
            return null;
        if (field == null)
            return other;
        // On equal Y the second argument wins, so an existing candidate keeps its place against a
        // later field.
        if (other == null || field.getY() < other.getY())
            return field;

        return other;
    }

    /**
     * Traverse the form's fields and find the topmost one whose evaluation yields an error,
     * also comparing it with {@code top}.
     *
     * @param skippedField field to skip, when not {@code null}.
     * @param top  initial candidate of the result.
     * @return the topmost candidate, or {@code null} if there is none.
     */
    public InputField findTopField(InputField skippedField, InputField top) {
        if(fields != null) {
            // The set is raw: each element is cast to InputField, and any other element type
            // throws ClassCastException.
            for (Object objField : fields) {
                InputField field = (InputField) objField;
                if (skippedField != null) {
                    // Compared by identity, not equals.
                    if (field == skippedField) {
                        continue;
                    }
                }
                // evaluate() runs for every other tracked field on each call, and only a non-null
                // normalized error makes a field a candidate.
                if (field.normalizeError(field.evaluate()) != null) {
                    top = higherOf(field, top);
                }
            }
        }
        return top;
    }

    public void updateField(InputField updatedField, boolean depth) {

        InputField field;

        // Fields outside this form's set are ignored.
        if(!isTracked(updatedField)) {
            return;
        }

        field = null;

        // With depth the updated field itself becomes a candidate only when its normalized error
        // is non-null.
        if (depth && updatedField.normalizeError(updatedField.evaluate()) != null) {
            field = higherOf(updatedField, null);
        }

        // Without depth the updated field is skipped, so its own error does not affect the submit
        // state.
        field = findTopField(updatedField, field);

        updateSubmitState(field);
    }

    public void updateSubmitState(InputField field){
        if (isEnabledForUpdates()) {
            // Enabled only when no candidate field with an error was found.
            submitView.setEnabled(field == null);
        }
    }
}
