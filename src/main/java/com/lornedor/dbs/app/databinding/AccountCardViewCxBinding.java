/*
 * View binding for the account card layout that keeps only its root view; both inflate overloads
 * end in bind, the sole place an instance is created, and getRoot hands back that same view.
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
 * Final, so it cannot be subclassed. Holds the root view of R.layout.account_card_view_cx.
 */
public final class AccountCardViewCxBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private AccountCardViewCxBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountCardViewCxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountCardViewCxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates detached, so the parent only lends layout params; the root is then added by
    // hand when attachToParent is set, and with a null parent that addView call throws.
    View root = inflater.inflate(R.layout.account_card_view_cx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountCardViewCxBinding bind(@NonNull View rootView) {
    // Checked despite the annotation, because Java callers can still pass null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new AccountCardViewCxBinding(rootView);
  }
}
