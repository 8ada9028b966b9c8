/*
 * View binding for component_tree_line that wraps the layout's root TextView. Inflation never
 * attaches during inflate; the view is added to the parent afterwards only on request. Both
 * inflate forms pass the result through bind, which checks the root for null and casts it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * The layout is a single TextView with no id of its own; the include in list_item_tree gives it
 * the id content, which TreeRow looks up.
 */
public final class ComponentTreeLineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ComponentTreeLineBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTreeLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentTreeLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the parent still supplies layout params, and the call returns the inflated
    // TextView rather than the parent.
    View root = inflater.inflate(R.layout.component_tree_line, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentTreeLineBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is not a TextView.
    return new ComponentTreeLineBinding((TextView) rootView);
  }
}
