/*
 * Binding for the ID legitimation redirect layout that keeps only its root view; both inflate
 * overloads finish in bind, the sole place an instance is created, and getRoot returns that stored
 * view.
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
 * Final, so it cannot be subclassed. Holds the root view of R.layout.activity_id_legitimation_redirect.
 */
public final class ActivityIdLegitimationRedirectBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ActivityIdLegitimationRedirectBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdLegitimationRedirectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdLegitimationRedirectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Never attaches during inflation, so the parent serves only for layout params; the root is
    // added by hand afterwards, and with attachToParent true and a null parent that addView
    // throws.
    View root = inflater.inflate(R.layout.activity_id_legitimation_redirect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdLegitimationRedirectBinding bind(@NonNull View rootView) {
    // Checked at runtime because Java callers can pass null despite the annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityIdLegitimationRedirectBinding(rootView);
  }
}
