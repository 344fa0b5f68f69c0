/*
 * Keeps the password toggle in step with focus and content: the toggle is enabled on the password
 * view only while the field is focused and non-empty. Focus changes store the flag that
 * afterTextChanged reads, and read the current text themselves, since no text arrives with a focus
 * event.
 */
package com.lornedor.foundation.uicomponents.view.control.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lornedor.foundation.uicomponents.view.control.input.base.InputTextBaseView;

/**
 * A custom watcher class used to show/hide the password toggle
 */
public class PasswordWatcher implements TextWatcher,
                                        View.OnFocusChangeListener
{
    private View toggleView;
    private InputTextBaseView passwordView;

    private boolean passwordFocused;

    private void updatePasswordToggle(boolean isVisibleEvent) {

        passwordView.setEnabledPasswordToggle(isVisibleEvent);
        // toggleView moves opposite to the toggle: GONE when it is enabled, VISIBLE otherwise.
        toggleView.setVisibility(isVisibleEvent ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updatePasswordToggle(passwordFocused && (s.length() > 0));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        passwordFocused = hasFocus;
        final CharSequence contentEditable = passwordView.getBaseEditText().getText();
        updatePasswordToggle(hasFocus && (contentEditable.length() > 0));
    }

}
