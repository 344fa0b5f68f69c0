package com.lornedor.foundation.uicomponents.view.control.keyboard;

import android.view.View;

/**
 * This is the interface to handle the focus on the security keyboard editor views
 */
public interface OnSecurityFocusChangeListener
{
    /**
     * Define behaviour when the focus on certain EditText is changed.
     *
     * @param targetEdit      this is the editview that received the focus
     * @param currentFocus    this is true if the edit text has received the focus
     */
    void onFocusChanged(View targetEdit, boolean currentFocus);
}
