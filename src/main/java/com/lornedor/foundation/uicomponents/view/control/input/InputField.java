package com.lornedor.foundation.uicomponents.view.control.input;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

/**
 * BaseViewForm ranks fields by getY() and treats a non-null normalizeError(evaluate()) as an
 * error.
 */
public interface InputField {

    /**
     * Evaluates the current state of the input field and displays the result
     * through {@link #showError(Integer)}.
     * @return the error value if it was found, {@code null} otherwise.
     */
    Integer validate();

    /**
     * Updates form's state based on current validation.
     */
    void updateForm(boolean depth);

    /**
     * This method normalizes custom resource errors. See implementation for further details.
     * @return the error to report, {@code null} when there is none.
     */
    Integer normalizeError(Integer error);

    /**
     * Use this method to get the retrieved error value, but without calling
     * {@link #validate()} nor {@link #showError(Integer)}.
     */
    Integer evaluate();

    /**
     * Use this method to display properly the validation error.
     *
     * @param error - the error raised from the validation.
     */
    void showError(Integer error);

    /**
     * @return whether the view was focused under UI interactions
     */
    boolean isOnceFocused();

    /**
     * Vertical position of the view, used to find the topmost field of a form.
     */
    float getY();

    /**
     * @return the error of a recent remote validation, {@code 0} by default.
     */
    default Integer getRemoteValidationError() {
        // The default is 0, not null.
        return 0;
    }

    /**
     * @return whether this input field evaluates its value while it is edited.
     */
    boolean isLiveEvaluation();

    /**
     * Hook method to process the logic of a remote validation.
     *
     * @param value to validate.
     * @param lifecycleOwner owner used to observe the data.
     * @param field           live data notified with the evaluation result.
     */
    void observeEvaluation(String value, LifecycleOwner lifecycleOwner, MutableLiveData field);

    /**
     * Backs isOnceFocused().
     */
    void setOnceFocused(boolean onceFocused);

    boolean isLooseFirstFocus();
}
