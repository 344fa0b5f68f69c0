/*
 * Text input built on a TextInputLayout and its edit text, with a progress bar and a helper text
 * view. evaluate reads the edit text through evaluateInput. showError switches between the error
 * line and the helper text. When focus is lost and a formatter is set, the text is stripped of all
 * whitespace and then formatted. The view fields are used by these methods and must be set before
 * they run. Detaching from the window removes the focus listener and the stored text watchers.
 */
package com.lornedor.foundation.uicomponents.view.control.input.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lornedor.foundation.R;
import com.lornedor.foundation.common.utils.UniqueLocatorUtils;

import java.util.ArrayList;
import java.util.List;

public class InputTextBaseView extends InputFieldLinearLayout implements View.OnFocusChangeListener {

    /**
     * Only a non-null list is emptied by clearTextWatchers; a null list stays null.
     */
    private List textWatchers;
	/**
	 * Each listener is relayed every focus change, in insertion order, before any formatting.
	 */
	private List<View.OnFocusChangeListener> focusListeners = new ArrayList<>();

    protected ProgressBar progressBar;
    protected TextView helperTextView;
    protected TextInputEditText editText;
    protected TextInputLayout inputLayout;

    private String helperText;

    public InputTextBaseView(Context context) {
        super(context);
    }

    private void clearTextWatchers() {
        if (textWatchers != null) {
            for (Object watcher : textWatchers) {
                editText.removeTextChangedListener((TextWatcher) watcher);
            }
            // Replaced by a fresh empty list after each watcher is removed from the edit text.
            textWatchers = new ArrayList();
        }
    }

    @Override
    public Integer evaluate() {
        // Goes through evaluateInput, so evaluating can also start a remote validation and show
        // the progress.
        return evaluateInput(editText.getText().toString());
    }

    @Override
    public void showError(@Nullable Integer error) {
        // A null error means no error, so the error line is turned off and the helper shown.
        // Otherwise the helper is hidden and the error text is resolved from the resource id.
        if (error == null) {
            inputLayout.setErrorEnabled(false);
            setHelperVisible(true);
        } else {
            setHelperVisible(false);
            inputLayout.setErrorEnabled(true);
            inputLayout.setErrorTextAppearance(R.style.f);
            inputLayout.setError(getErrorText(error));
        }
    }

    public EditText getBaseEditText() {
		return editText;
	}

	public TextInputLayout getBaseTextInputLayout() {
        return inputLayout;
    }

    @Nullable
    public String getHelperText() {
        return helperText;
    }

    @Override
    public void observeEvaluation(String expression, LifecycleOwner lifecycleOwner, MutableLiveData evaluated) {
        // No remote evaluation by default
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in layout, so toggling it does not shift nearby
            // views.
            progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        editText.setOnFocusChangeListener(null);
        clearTextWatchers();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        for (View.OnFocusChangeListener listener : focusListeners) {
            listener.onFocusChange(v, hasFocus);
        }

        // Whitespace is stripped first, so the formatter sees text without spaces, for example "12
        // 34 " becomes "1234".
        if (formatter != null && !hasFocus) {
            stripWhitespace();
            formatText();
        }
    }

    public boolean formatText() {
        if (formatter != null) {
            String original = getBaseEditText().getText().toString();
            String expression = format(original);
            // The text is written back even when unchanged. The result is true only if the
            // formatter altered the text it received.
            getBaseEditText().setText(expression);
            if (!original.equals(expression)) {
                return true;
            }
        }
        return false;
    }

    public String getTrimmedText() {
        // Removes every whitespace character, not only the ends: "a b\tc" gives "abc".
        return getBaseEditText().getText().toString().replaceAll("\\s", "");
    }

    protected void clearEndIcon() {
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
    }

    protected void enablePasswordToggle() {
        inputLayout.setPasswordVisibilityToggleEnabled(true);

        ColorStateList iconColor = ColorStateList
            .valueOf(ContextCompat.getColor(getContext(), R.color.m));
        inputLayout.setPasswordVisibilityToggleTintList(iconColor);
    }

    public void setBaseHelperTextView(String value) {
        // Shows the helper view at once, even while an error is displayed.
        helperText = value;
        setHelperVisible(true);
    }

    public void setEnabledPasswordToggle(boolean enabled) {
        if (enabled) {
            enablePasswordToggle();
        } else {
            clearEndIcon();
        }
    }

    @Override
    public void setHint(String hint) {
        inputLayout.setHint(hint);
        // The hint also becomes the edit text's content description.
        UniqueLocatorUtils.setContentDescription(editText, hint);
    }

    @Override
    public void setInputType(int type) {
        editText.setInputType(type);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    protected void setMaxLength(int length) {
        // Appends a length filter after the existing ones. Calling this twice keeps both limits,
        // so the smaller applies.
        InputFilter[] filters = new InputFilter[editText.getFilters().length + 1];
        System.arraycopy(editText.getFilters(), 0, filters, 0, editText.getFilters().length);
        filters[filters.length - 1] = new InputFilter.LengthFilter(length);
        editText.setFilters(filters);
    }

    protected void setMaxLines(int value) {
        editText.setMaxLines(value);
    }

    public CharSequence getErrorText(Integer errRes) {
        // errRes is a string resource id; an unknown id makes getText throw
        // Resources.NotFoundException.
        return getContext().getText(errRes);
    }

    public void stripWhitespace() {
        getBaseEditText().setText(getTrimmedText());
    }

    public void setHelperVisible(boolean visible) {
        if (visible) {
            // helperText is read on every show, so a new value set earlier appears the next time
            // the helper is made visible.
            helperTextView.setText(helperText);
            helperTextView.setVisibility(VISIBLE);
        } else {
            helperTextView.setVisibility(GONE);
        }
    }
}
