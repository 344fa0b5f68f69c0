/*
 * Keeps an inflated layout's root view and, through the static bind factory, looks up eight child
 * views by id into public fields that callers read directly. An instance built with the
 * constructor alone leaves every view field null until something assigns it, while bind fills all
 * eight before returning the new binding.
 */
package com.lornedor.foundation.databinding;

import android.view.View;

import com.lornedor.foundation.R;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class FieldDocumentPickerBinding implements ViewBinding {

  private final View rootView;

  public FieldDocumentPickerBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
  /**
   * These public, mutable fields are written by bind, and any caller holding the binding may also
   * replace them.
   */
  public CardView container;
  public ImageView icon;
  public TextView title;
  public ImageView removeIcon;
  public ImageView previewImage;
  public LinearLayout actionsLayout;
  public TextView subtitle;
  public TextView hint;

  /**
   * Binds the views of an inflated layout by their ids; a view the layout lacks stays null.
   */
  public static FieldDocumentPickerBinding bind(View rootView) {
    FieldDocumentPickerBinding binding = new FieldDocumentPickerBinding(rootView);
    binding.container = rootView.findViewById(R.id.container);
    binding.icon = rootView.findViewById(R.id.icon);
    binding.title = rootView.findViewById(R.id.title);
    binding.removeIcon = rootView.findViewById(R.id.remove_icon);
    binding.previewImage = rootView.findViewById(R.id.preview_image);
    binding.actionsLayout = rootView.findViewById(R.id.actions_layout);
    binding.subtitle = rootView.findViewById(R.id.subtitle);
    binding.hint = rootView.findViewById(R.id.hint);
    return binding;
  }
}
