package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * This is a dummy class for the strength view binding.
 */
public final class StrengthViewBinding implements ViewBinding {
    /**
     * getRoot always returns null, so callers get no view to attach.
     */
    @Override
    public View getRoot() {
        return null;
    }}
