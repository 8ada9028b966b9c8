/*
 * Binds the additional_barcodes_list_item layout: a LinearLayout holding an EditText for one
 * barcode and an ImageView beside it. Callers obtain an instance through inflate or bind. bind
 * resolves both views once and keeps them in final fields, so each later access is a field read
 * rather than a view search.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AdditionalBarcodesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText additionalBarcodeTitle;

  @NonNull
  public final ImageView clearAdditionalBarcode;

  private AdditionalBarcodesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull EditText additionalBarcodeTitle, @NonNull ImageView clearAdditionalBarcode) {
    this.rootView = rootView;
    this.additionalBarcodeTitle = additionalBarcodeTitle;
    this.clearAdditionalBarcode = clearAdditionalBarcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses attachToParent false so that the returned view is this item's own root.
    // Passing true would make LayoutInflater return the parent instead, which bind could not use.
    View root = inflater.inflate(R.layout.additional_barcodes_list_item, parent, false);
    if (attachToParent) {
      // Precondition: a parent must be supplied whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // id is updated before every lookup. When the block is left early, id still holds the view
    // that was not found. For example, a root lacking clear_additional_barcode reports that id,
    // since additional_barcode_title was found first.
    missingId: {
      id = R.id.additional_barcode_title;
      EditText additionalBarcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodeTitle == null) {
        break missingId;
      }

      id = R.id.clear_additional_barcode;
      ImageView clearAdditionalBarcode = ViewBindings.findChildViewById(rootView, id);
      if (clearAdditionalBarcode == null) {
        break missingId;
      }

      // Only a complete set of views reaches the constructor, so every field of the binding is
      // non-null.
      return new AdditionalBarcodesListItemBinding((LinearLayout) rootView, additionalBarcodeTitle,
          clearAdditionalBarcode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced. It signals
    // a layout that does not match what this binding expects.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
