/*
 * View binding for iv_edit_field_for_quant_fragment that wraps the layout's root ImageView.
 * Inflation never attaches to the parent directly; the view is added afterwards only when
 * attachToParent is true. Both inflate forms then go through bind, which checks the root for null
 * and casts it.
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

/**
 * The layout is a single ImageView with no id of its own; each include gives it one
 * (iv_clear_field, iv_clear_best_before_date, iv_clear_expiration_date).
 */
public final class IvEditFieldForQuantFragmentBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private IvEditFieldForQuantFragmentBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the view the parent's layout params, and the call
    // returns the ImageView rather than the parent.
    View root = inflater.inflate(R.layout.iv_edit_field_for_quant_fragment, parent, false);
    if (attachToParent) {
      // Callers passing attachToParent true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is not an ImageView.
    return new IvEditFieldForQuantFragmentBinding((ImageView) rootView);
  }
}
