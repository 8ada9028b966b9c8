/*
 * Holds typed references to the views of the add_warehouse_to_so_dialog layout. The root is a
 * LinearLayout, and it holds a title TextView, three EditTexts and two TextInputLayouts. Callers
 * get an instance from either inflate overload, which builds the layout and passes its root to
 * bind, or they call bind on a root they already inflated. bind looks up every child by id once,
 * so later code reads the public fields directly, and it throws as soon as any required child is
 * absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class AddWarehouseToSoDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout deliveryDateLayout;

  @NonNull
  public final EditText etDeliveryDate;

  @NonNull
  public final EditText etShippingPolicy;

  @NonNull
  public final EditText etWarehouse;

  @NonNull
  public final TextInputLayout shippingPolicyLayout;

  @NonNull
  public final TextView tvTitle;

  private AddWarehouseToSoDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout deliveryDateLayout, @NonNull EditText etDeliveryDate,
      @NonNull EditText etShippingPolicy, @NonNull EditText etWarehouse,
      @NonNull TextInputLayout shippingPolicyLayout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.deliveryDateLayout = deliveryDateLayout;
    this.etDeliveryDate = etDeliveryDate;
    this.etShippingPolicy = etShippingPolicy;
    this.etWarehouse = etWarehouse;
    this.shippingPolicyLayout = shippingPolicyLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddWarehouseToSoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the XML layout parameters of the root are not resolved against
    // any container. The caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddWarehouseToSoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false here, even when attachment is wanted. That way LayoutInflater
    // returns the inflated root rather than the parent, while the parent still shapes its layout
    // parameters. Attachment is then done by hand below.
    View root = inflater.inflate(R.layout.add_warehouse_to_so_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddWarehouseToSoDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // Each lookup sets id before searching and leaves the block on a null result, so the code
    // after the block names the first absent view in this order. For example, if et_delivery_date
    // were absent, delivery_date_layout would be found and the message would name
    // et_delivery_date.
    missingId: {
      id = R.id.delivery_date_layout;
      TextInputLayout deliveryDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (deliveryDateLayout == null) {
        break missingId;
      }

      id = R.id.et_delivery_date;
      EditText etDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (etDeliveryDate == null) {
        break missingId;
      }

      id = R.id.et_shipping_policy;
      EditText etShippingPolicy = ViewBindings.findChildViewById(rootView, id);
      if (etShippingPolicy == null) {
        break missingId;
      }

      id = R.id.et_warehouse;
      EditText etWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (etWarehouse == null) {
        break missingId;
      }

      id = R.id.shipping_policy_layout;
      TextInputLayout shippingPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingPolicyLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeeded. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new AddWarehouseToSoDialogBinding((LinearLayout) rootView, deliveryDateLayout,
          etDeliveryDate, etShippingPolicy, etWarehouse, shippingPolicyLayout, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry text, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
