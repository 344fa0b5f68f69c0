/*
 * Keeps the root view given to its constructor and returns it from getRoot, satisfying the
 * ViewBinding contract.
 */
package com.lornedor.foundation.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PdfPreviewLayoutBinding implements ViewBinding {

  private final View rootView;

  public PdfPreviewLayoutBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
