/*
 * inflate creates the fragment_product_returns tree, and bind resolves btn_save and list beneath
 * the root, returning a binding only if both exist. A missing id ends the lookup and surfaces as a
 * NullPointerException carrying that id's resource name, so the layout and this binding must
 * change together.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Binds fragment_product_returns: its list and Save button under the LinearLayout root.
 */
public final class FragmentProductReturnsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final RecyclerView list;

  /**
   * Private; bind is the only path that builds an instance, and it does so only after checking
   * that both views are non-null.
   */
  private FragmentProductReturnsBinding(@NonNull LinearLayout rootView, @NonNull Button btnSave,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductReturnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductReturnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root; addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_product_returns, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductReturnsBinding bind(@NonNull View rootView) {
    int id;
    // If btn_save is absent, the block exits before list is searched, so the message names
    // btn_save.
    missingId: {
      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed.
      return new FragmentProductReturnsBinding((LinearLayout) rootView, btnSave, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
