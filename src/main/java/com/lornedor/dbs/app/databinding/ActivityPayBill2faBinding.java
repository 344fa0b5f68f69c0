/*
 * Binding for the bill payment second-factor layout that holds nothing but its root view; each
 * inflate overload goes through bind, the only code that constructs it, and getRoot hands that
 * view back.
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
 * Final, so it cannot be subclassed. Holds the root view of R.layout.activity_pay_bill_2fa.
 */
public final class ActivityPayBill2faBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ActivityPayBill2faBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBill2faBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayBill2faBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached, letting the parent supply only layout params; attaching is left to the
    // addView below, which throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_pay_bill_2fa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBill2faBinding bind(@NonNull View rootView) {
    // Runtime guard, since the annotation does not stop Java callers passing null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityPayBill2faBinding(rootView);
  }
}
