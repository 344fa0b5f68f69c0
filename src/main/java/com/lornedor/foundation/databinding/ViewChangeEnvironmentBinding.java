package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * This is a dummy class for view_change_environment
 */public final class ViewChangeEnvironmentBinding implements ViewBinding {
    /**
     * getRoot always returns null; nothing can be added to a layout.
     */
    @Override
    public View getRoot() {
        return null;
    }}
