/*
 * Keeps the root view passed to its constructor and returns it from getRoot, fulfilling
 * ViewBinding.
 */
package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class Image11ItemBinding implements ViewBinding {

  private final View rootView;

  public Image11ItemBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
