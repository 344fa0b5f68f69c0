/*
 * View binding without fields or inflate methods; its constructor is private and getRoot returns
 * null.
 */
package com.lornedor.banking.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FromToPanelBinding implements ViewBinding {

  private FromToPanelBinding() {
  }

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
