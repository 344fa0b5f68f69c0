package com.lornedor.foundation.uicomponents.view.control.keyboard;

import android.view.View;

/**
 * A custom form of the IME action listener
 */
public interface OnSecurityEditorActionListener
{

    /**
     * When an in-editor action is detected, pass this action to this interface
     *
     * @param  v        the view upon which the IME action has been detected
     * @param  actionId the action code of the detected event
     */
    boolean onEditorAction(View v, int actionId);
}
