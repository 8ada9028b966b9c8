/*
 * Binds the packing_title layout, a LinearLayout root that holds one required package_title
 * TextView, and keeps that view in a final field. inflate builds the tree and passes it to bind,
 * which throws a NullPointerException naming the id when the view is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackingTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView packageTitle;

  private PackingTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView packageTitle) {
    this.rootView = rootView;
    this.packageTitle = packageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added by hand only when attachToParent is true, and that
   * case needs a non-null parent.
   */
  @NonNull
  public static PackingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.packing_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackingTitleBinding bind(@NonNull View rootView) {
    // id is assigned only when the lookup fails. The compiler accepts its use after the block
    // because the only break assigns it first, and the block cannot otherwise finish without
    // returning.
    int id;
    missingId: {
      TextView packageTitle = ViewBindings.findChildViewById(rootView, R.id.package_title);
      if (packageTitle == null) {
        id = R.id.package_title;
        break missingId;
      }

      return new PackingTitleBinding((LinearLayout) rootView, packageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
