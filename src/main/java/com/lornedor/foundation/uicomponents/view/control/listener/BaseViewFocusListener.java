/*
 * When the watched view loses focus, marks the weakly referenced InputField as focused once and
 * updates its form with whether its normalized validation result is non-null; nothing happens
 * while fieldRef is unset or its field has been cleared.
 */
package com.lornedor.foundation.uicomponents.view.control.listener;

import android.view.View;

import com.lornedor.foundation.uicomponents.view.control.input.InputField;

import java.lang.ref.WeakReference;

/**
 * Implementation of onFocusChangeListener class that remove weak reference issue
 */
public class BaseViewFocusListener implements View.OnFocusChangeListener {

    private WeakReference<Object> fieldRef;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && (fieldRef != null)) {
            final InputField field = (InputField) fieldRef.get();
            if (field != null) {
                field.setOnceFocused(true);
                field.updateForm(field.normalizeError(field.validate()) != null);
            }
        }
    }
}
