package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * This is a dummy class for toolbar_header_base_light
 */public final class ToolbarHeaderBaseLightBinding implements ViewBinding {
    /**
     * Callers receive null from getRoot, never an inflated toolbar view.
     */
    @Override
    public View getRoot() {
        return null;
    }}
