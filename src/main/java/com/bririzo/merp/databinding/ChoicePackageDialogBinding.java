/*
 * Turns the choice_package_dialog layout into a RelativeLayout root plus fifteen typed child
 * references: eleven EditTexts, a LinearLayout, a Button, a ScrollView and a Material
 * TextInputLayout. inflate builds the views from the layout resource and passes the root to bind,
 * which resolves the ids in alphabetical order by id name. bind either returns a binding whose
 * fields are all non-null or throws on the first absent id. The fields are public and final, so
 * callers read the views directly from the binding instead of looking them up again.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class ChoicePackageDialogBinding implements ViewBinding {
  /**
   * Same object that bind received, kept under its concrete RelativeLayout type so getRoot needs
   * no cast at the call site.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addressEditableLayoutId;

  @NonNull
  public final EditText carrier;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText deliveryPackaging;

  @NonNull
  public final EditText height;

  @NonNull
  public final EditText labelBarcode;

  @NonNull
  public final EditText length;

  @NonNull
  public final EditText maxWeight;

  @NonNull
  public final EditText packageCode;

  @NonNull
  public final EditText packageType;

  @NonNull
  public final ScrollView scrollView3;

  @NonNull
  public final EditText shippingVolume;

  @NonNull
  public final EditText shippingWeight;

  @NonNull
  public final TextInputLayout volumeLayout;

  @NonNull
  public final EditText width;

  /**
   * Stores the references without checking them; it is private, so bind, which has already
   * rejected nulls, is the only caller.
   */
  private ChoicePackageDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addressEditableLayoutId, @NonNull EditText carrier,
      @NonNull Button confirmButton, @NonNull EditText deliveryPackaging, @NonNull EditText height,
      @NonNull EditText labelBarcode, @NonNull EditText length, @NonNull EditText maxWeight,
      @NonNull EditText packageCode, @NonNull EditText packageType, @NonNull ScrollView scrollView3,
      @NonNull EditText shippingVolume, @NonNull EditText shippingWeight,
      @NonNull TextInputLayout volumeLayout, @NonNull EditText width) {
    this.rootView = rootView;
    this.addressEditableLayoutId = addressEditableLayoutId;
    this.carrier = carrier;
    this.confirmButton = confirmButton;
    this.deliveryPackaging = deliveryPackaging;
    this.height = height;
    this.labelBarcode = labelBarcode;
    this.length = length;
    this.maxWeight = maxWeight;
    this.packageCode = packageCode;
    this.packageType = packageType;
    this.scrollView3 = scrollView3;
    this.shippingVolume = shippingVolume;
    this.shippingWeight = shippingWeight;
    this.volumeLayout = volumeLayout;
    this.width = width;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoicePackageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes from the XML take effect only once the caller adds the root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoicePackageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always using false lets the inflater read layout params from the parent
    // without attaching; attaching happens only through the explicit addView when attachToParent
    // is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.choice_package_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoicePackageDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break anywhere inside jumps straight past the return to the error code after the block.
    // For example, if both carrier and width are absent, the search stops at carrier and never
    // reaches width, so only carrier is reported.
    missingId: {
      id = R.id.address_editable_layout_id;
      LinearLayout addressEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.carrier;
      EditText carrier = ViewBindings.findChildViewById(rootView, id);
      if (carrier == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.delivery_packaging;
      EditText deliveryPackaging = ViewBindings.findChildViewById(rootView, id);
      if (deliveryPackaging == null) {
        break missingId;
      }

      id = R.id.height;
      EditText height = ViewBindings.findChildViewById(rootView, id);
      if (height == null) {
        break missingId;
      }

      id = R.id.label_barcode;
      EditText labelBarcode = ViewBindings.findChildViewById(rootView, id);
      if (labelBarcode == null) {
        break missingId;
      }

      id = R.id.length;
      EditText length = ViewBindings.findChildViewById(rootView, id);
      if (length == null) {
        break missingId;
      }

      id = R.id.max_weight;
      EditText maxWeight = ViewBindings.findChildViewById(rootView, id);
      if (maxWeight == null) {
        break missingId;
      }

      id = R.id.package_code;
      EditText packageCode = ViewBindings.findChildViewById(rootView, id);
      if (packageCode == null) {
        break missingId;
      }

      id = R.id.package_type;
      EditText packageType = ViewBindings.findChildViewById(rootView, id);
      if (packageType == null) {
        break missingId;
      }

      id = R.id.scrollView3;
      ScrollView scrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView3 == null) {
        break missingId;
      }

      id = R.id.shipping_volume;
      EditText shippingVolume = ViewBindings.findChildViewById(rootView, id);
      if (shippingVolume == null) {
        break missingId;
      }

      id = R.id.shipping_weight;
      EditText shippingWeight = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeight == null) {
        break missingId;
      }

      id = R.id.volume_layout;
      // The lookup casts to the declared type on assignment, so a view with this id that is not a
      // TextInputLayout throws ClassCastException here instead of the missing-view exception.
      TextInputLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.width;
      EditText width = ViewBindings.findChildViewById(rootView, id);
      if (width == null) {
        break missingId;
      }

      return new ChoicePackageDialogBinding((RelativeLayout) rootView, addressEditableLayoutId,
          carrier, confirmButton, deliveryPackaging, height, labelBarcode, length, maxWeight,
          packageCode, packageType, scrollView3, shippingVolume, shippingWeight, volumeLayout,
          width);
    }
    // getResourceName turns the int id into a readable package:type/entry string, so a missing
    // carrier yields a message ending in :id/carrier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
