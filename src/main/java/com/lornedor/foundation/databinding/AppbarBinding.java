package com.lornedor.foundation.databinding;

import android.view.View;

import com.lornedor.foundation.R;

import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

/**
 * Both image fields are public and mutable, and null until assigned.
 */
public final class AppbarBinding implements ViewBinding {

  private final View rootView;

  public AppbarBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
  public ImageView imageFirst;
  public ImageView imageSecond;

  /**
   * Binds the views of an inflated layout by their ids; a view the layout lacks stays null.
   */
  public static AppbarBinding bind(View rootView) {
    AppbarBinding binding = new AppbarBinding(rootView);
    binding.imageFirst = rootView.findViewById(R.id.image_first);
    binding.imageSecond = rootView.findViewById(R.id.image_second);
    return binding;
  }
}
