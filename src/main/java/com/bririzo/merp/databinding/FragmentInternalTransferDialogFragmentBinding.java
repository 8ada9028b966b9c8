/*
 * Binds the layout fragment_internal_transfer_dialog_fragment to a typed object. inflate builds
 * the view tree and passes its root to bind, which finds the one required child, btnDestination,
 * and wraps both in an instance. bind is the only caller of the private constructor, so an
 * instance always holds a non-null root and button; otherwise bind throws.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;

public final class FragmentInternalTransferDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonLocationView btnDestination;

  private FragmentInternalTransferDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView btnDestination) {
    this.rootView = rootView;
    this.btnDestination = btnDestination;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransferDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransferDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, not the parent. The
    // parent only shapes the root's layout params. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_internal_transfer_dialog_fragment, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransferDialogFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.btn_destination;
      ScanButtonLocationView btnDestination = ViewBindings.findChildViewById(rootView, id);
      if (btnDestination == null) {
        break missingId;
      }

      // Assumes the root is a LinearLayout; a root of any other class throws ClassCastException
      // here instead of the missing-view error.
      return new FragmentInternalTransferDialogFragmentBinding((LinearLayout) rootView,
          btnDestination);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
