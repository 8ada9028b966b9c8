/*
 * Binds the arrow_widget layout, whose whole content is one ImageView. No child lookups are
 * needed, so bind only checks the argument and wraps it. ivArrow and the root are the same view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

public final class ArrowWidgetBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivArrow;

  private ArrowWidgetBinding(@NonNull ImageView rootView, @NonNull ImageView ivArrow) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArrowWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArrowWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so the inflated ImageView, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.arrow_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArrowWidgetBinding bind(@NonNull View rootView) {
    // No findChildViewById call follows that would fail on null, and casting null succeeds in
    // Java. This check is what keeps a null root from producing a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageView throws ClassCastException here.
    ImageView ivArrow = (ImageView) rootView;

    return new ArrowWidgetBinding((ImageView) rootView, ivArrow);
  }
}
