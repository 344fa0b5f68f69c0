package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * This is a dummy class for the text item binding.
 */
public final class TextItemBinding implements ViewBinding {
    /**
     * No root view exists here; getRoot always hands back null.
     */
    @Override
    public View getRoot() {
        return null;
    }}
