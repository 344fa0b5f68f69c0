package com.lornedor.foundation.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * All eight view fields are public, non-final and null until assigned, so check them before use.
 */
public final class FieldDocumentPickerBinding implements ViewBinding {
  public CardView container;
  public ImageView icon;
  public TextView title;
  public ImageView removeIcon;
  public ImageView previewImage;
  public LinearLayout actionsLayout;
  public TextView subtitle;
  public TextView hint;
}
