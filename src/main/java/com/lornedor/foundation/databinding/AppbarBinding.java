package com.lornedor.foundation.databinding;

import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

/**
 * Both image fields are public and mutable, and null until assigned.
 */
public final class AppbarBinding implements ViewBinding {
  public ImageView imageFirst;
  public ImageView imageSecond;
}
