/*
 * On each text change, revalidates the weakly referenced InputField and tells updateForm whether
 * its normalized error is non-null; the before and after callbacks do nothing, and an unset or
 * cleared fieldRef skips validation.
 */
package com.lornedor.foundation.uicomponents.view.control.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.lornedor.foundation.uicomponents.view.control.input.InputField;

import java.lang.ref.WeakReference;

/**
 * Implementation of TextWatcher class that remove weak reference issue
 */
public class BaseViewTextWatcher implements TextWatcher {

    private WeakReference<Object> fieldRef;

    @Override
    public void afterTextChanged(Editable s) {/* Nothing to do */}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* Nothing to do */}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fieldRef != null) {
            final InputField field = (InputField) fieldRef.get();
            if (field != null && shouldValidate(field)) {
                field.updateForm(field.normalizeError(field.validate()) != null);
            }
        }
    }

    /**
     * True only with live evaluation on and either a past focus or isLooseFirstFocus false; e.g.
     * live, never focused, loose first focus true gives false.
     */
    private boolean shouldValidate(InputField field) {
        return field.isLiveEvaluation() && (field.isOnceFocused() || !field.isLooseFirstFocus());
    }

}
