/*
 * View binding for edit_button that wraps the layout's root ImageButton. The inflate forms inflate
 * without attaching, add the view to the parent only when asked, and finish in bind, which checks
 * the root for null and casts it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * The layout is a single ImageButton with no id of its own; each include gives it one
 * (manual_search_button, manual_search_button_package).
 */
public final class EditButtonBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  private EditButtonBinding(@NonNull ImageButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static EditButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false here keeps the parent's layout params while returning the inflated ImageButton
    // itself.
    View root = inflater.inflate(R.layout.edit_button, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditButtonBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is not an ImageButton.
    return new EditButtonBinding((ImageButton) rootView);
  }
}
