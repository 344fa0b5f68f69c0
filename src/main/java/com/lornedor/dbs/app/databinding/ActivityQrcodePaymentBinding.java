/*
 * Wraps the root view of the QR code payment layout and nothing else; both inflate overloads
 * finish in bind, which alone creates the object, and getRoot gives back the stored view.
 */
package com.lornedor.dbs.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.anbesabank.anbesaplus.R;

/**
 * Final, so it cannot be subclassed. Holds the root view of R.layout.activity_qrcode_payment.
 */
public final class ActivityQrcodePaymentBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ActivityQrcodePaymentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodePaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached, using the parent only for layout params; attaching happens afterwards
    // through addView, which throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_qrcode_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodePaymentBinding bind(@NonNull View rootView) {
    // Checked even though annotated, since Java code can still pass null here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityQrcodePaymentBinding(rootView);
  }
}
