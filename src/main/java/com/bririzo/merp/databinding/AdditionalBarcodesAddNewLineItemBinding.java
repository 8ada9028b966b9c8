/*
 * Binds the additional_barcodes_add_new_line_item layout, a LinearLayout row holding a camera-scan
 * ImageView and a title TextView. inflate creates the row and hands its root to bind. bind can
 * also be called on an existing row, for example a recycled one, and it resolves both children by
 * id or throws.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AdditionalBarcodesAddNewLineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivScanWithCamera;

  @NonNull
  public final TextView textViewTitle;

  private AdditionalBarcodesAddNewLineItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivScanWithCamera, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.ivScanWithCamera = ivScanWithCamera;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflated row, not the parent, is returned. Adding the
    // row to the parent happens separately below.
    View root = inflater.inflate(R.layout.additional_barcodes_add_new_line_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, since addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // The lookups run in a fixed order, scan icon first. If both views are absent, the error names
    // only iv_scan_with_camera, because the block is left at the first null.
    missingId: {
      id = R.id.iv_scan_with_camera;
      ImageView ivScanWithCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivScanWithCamera == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found. A root of another
      // type therefore fails with ClassCastException, not with the missing-view message.
      return new AdditionalBarcodesAddNewLineItemBinding((LinearLayout) rootView,
          ivScanWithCamera, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
