/*
 * The field works with the form through updateForm and reports its errors through
 * normalizeError(evaluate()). The form tests those errors against null to enable or disable its
 * submit view. evaluateInput returns the local result at once; any remote result arrives later
 * through liveData, whose change only hides the progress. lifecycleOwner must be set before the
 * first remote evaluation, because the observer is registered with it.
 */
package com.lornedor.foundation.uicomponents.view.control.input.base;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.function.Function;
import com.lornedor.foundation.uicomponents.evaluation.Evaluator;
import com.lornedor.foundation.uicomponents.evaluation.RemoteValidator;
import com.lornedor.foundation.uicomponents.view.control.BaseViewForm;
import com.lornedor.foundation.uicomponents.view.control.input.InputField;

/**
 * Base class to implement input fields.
 * <p>
 * Values are formatted with the formatter set through {@link #setFormatter(Function)} and checked
 * with the evaluator set through {@link #setEvaluator(Evaluator)}. When the local evaluation passes and
 * a remote validator is present, a remote evaluation is started through
 * {@link #observeEvaluation(String, LifecycleOwner, MutableLiveData)} while a progress is shown.
 */
public abstract class InputFieldLinearLayout extends FrameLayout implements InputField {

    /**
     * Stored and returned only; nothing here reads it.
     */
    private String fieldType;

    protected Function formatter;
    protected RemoteValidator remoteValidator;
    protected LifecycleOwner lifecycleOwner;
    protected Evaluator evaluator;
    protected MutableLiveData liveData;
    /**
     * Optional; while it is null, updateForm does nothing.
     */
    private BaseViewForm form;
    private boolean onceFocused;
    private boolean looseFirstFocus;
    /**
     * Stored and reported through isLiveEvaluation only; nothing here evaluates while text is
     * edited.
     */
    private boolean liveEvaluation;

    /**
     * Hides the progress once the observed data changes.
     */
    private void onLiveDataChanged(Object data) {
        // The posted value is ignored here; each change only ends the progress display.
        setProgressVisible(false);
    }

    @Override
    public boolean isLiveEvaluation() {
        return liveEvaluation;
    }

    @Override
    public Integer validate() {
        // A null result is also passed to showError, so a passing evaluation clears an earlier
        // error display.
        Integer result = evaluate();
        showError(result);
        return result;
    }

    @Override
    public void updateForm(boolean depth) {
        if (form != null) {
            // The form ignores fields it does not track, and with depth it also counts this
            // field's own error.
            form.updateField(this, depth);
        }
    }

    @Override
    public Integer normalizeError(Integer error) {
        // Identity by default, so any non-null error disables the form's submit view. Subclasses
        // can map an error to null to keep it from blocking.
        return error;
    }

    @Override
    public boolean isOnceFocused() {
        return onceFocused;
    }

    @Nullable
    public Evaluator<String, Integer> getEvaluator() {
        return evaluator;
    }

    public String getFieldType() {
        return fieldType;
    }

    @Override
    public boolean isLooseFirstFocus() {
        return looseFirstFocus;
    }

    public String format(String expression) {
        // With no formatter the input is returned unchanged. A formatter result that is not a
        // String throws ClassCastException.
        return formatter != null ? (String) formatter.apply(expression) : expression;
    }

    public void ensureLiveData() {
        // Created and observed only once, so repeated remote evaluations share one observer.
        if (liveData == null) {
            liveData = new MutableLiveData();
            liveData.observe(lifecycleOwner, this::onLiveDataChanged);
        }
    }

    public Integer evaluateInput(String value) {
        // Without an evaluator, the local result is null, meaning no error.
        Integer result = evaluator != null ? (Integer) evaluator.evaluate(value) : null;

        // Remote validation starts only when the local check passes. With the evaluator returning
        // null and a remote validator present, the progress is shown and null is returned before
        // any remote result, so null here does not mean the remote check passed.
        if (result == null && remoteValidator != null) {
            ensureLiveData();
            setProgressVisible(true);
            observeEvaluation(value, lifecycleOwner, liveData);
        }
        return result;
    }

    public void setEvaluator(@Nullable Evaluator<String, Integer> evaluator) {
        this.evaluator = evaluator;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setForm(BaseViewForm form) {
        this.form = form;
    }

    public void setFormatter(Function<String, String> formatter) {
        this.formatter = formatter;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public void setLiveEvaluation(boolean liveEvaluation) {
        this.liveEvaluation = liveEvaluation;
    }

    public void setLooseFirstFocus(boolean looseFirstFocus) {
        this.looseFirstFocus = looseFirstFocus;
    }

    @Override
    public void setOnceFocused(boolean onceFocused) {
        this.onceFocused = onceFocused;
    }

    /**
     * Called with true when a remote evaluation starts and with false when liveData changes.
     */
    public abstract void setProgressVisible(boolean visible);

    public abstract void setHint(String hint);

    @VisibleForTesting
    public abstract void setInputType(int type);

    protected InputFieldLinearLayout(Context context) {
        // Only subclasses can call it, as it is protected.
        super(context);
    }
}
