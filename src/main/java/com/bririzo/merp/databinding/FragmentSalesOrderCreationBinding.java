/*
 * Gives typed references to the views of the sales order creation layout: edit texts for customer,
 * customer reference, addresses, delivery date, shipping policy and warehouse, two
 * TextInputLayouts, a customer label and manual input button, two image buttons, a LoadingView and
 * a fields container. Either inflate overload builds the tree and passes its root to bind. bind
 * looks up each child by id, stops at the first one missing and throws naming it, or otherwise
 * calls the private constructor. Unlike every other field, mainLayout is not looked up: it is the
 * root itself, so mainLayout and getRoot return the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

/**
 * Binding for sales order creation screen.
 */
public final class FragmentSalesOrderCreationBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; the same reference as mainLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chooseCustomerTextView;

  @NonNull
  public final Button customerManualInputButton;

  @NonNull
  public final TextInputLayout deliveryDateLayout;

  @NonNull
  public final EditText etCustomer;

  @NonNull
  public final EditText etCustomerRef;

  @NonNull
  public final EditText etDelAddress;

  @NonNull
  public final EditText etDeliveryDate;

  @NonNull
  public final EditText etInvAddress;

  @NonNull
  public final EditText etShippingPolicy;

  @NonNull
  public final EditText etWarehouse;

  @NonNull
  public final LinearLayout fieldsLayout;

  /**
   * LoadingView is a project class, but it is found and null-checked like the platform views; a
   * view with this id of another class fails the assignment cast.
   */
  @NonNull
  public final LoadingView loadingView;

  /**
   * Holds the root view itself, not a separate child, so it can never be missing.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextInputLayout shippingPolicyLayout;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so only bind creates instances, with every argument already non-null; the parameter
   * order must match the call in bind, since several neighbouring parameters share a type and a
   * swap would still compile.
   */
  private FragmentSalesOrderCreationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView chooseCustomerTextView, @NonNull Button customerManualInputButton,
      @NonNull TextInputLayout deliveryDateLayout, @NonNull EditText etCustomer,
      @NonNull EditText etCustomerRef, @NonNull EditText etDelAddress,
      @NonNull EditText etDeliveryDate, @NonNull EditText etInvAddress,
      @NonNull EditText etShippingPolicy, @NonNull EditText etWarehouse,
      @NonNull LinearLayout fieldsLayout, @NonNull LoadingView loadingView,
      @NonNull RelativeLayout mainLayout, @NonNull ImageView scanButton,
      @NonNull TextInputLayout shippingPolicyLayout, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.chooseCustomerTextView = chooseCustomerTextView;
    this.customerManualInputButton = customerManualInputButton;
    this.deliveryDateLayout = deliveryDateLayout;
    this.etCustomer = etCustomer;
    this.etCustomerRef = etCustomerRef;
    this.etDelAddress = etDelAddress;
    this.etDeliveryDate = etDeliveryDate;
    this.etInvAddress = etInvAddress;
    this.etShippingPolicy = etShippingPolicy;
    this.etWarehouse = etWarehouse;
    this.fieldsLayout = fieldsLayout;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
    this.scanButton = scanButton;
    this.shippingPolicyLayout = shippingPolicyLayout;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no LayoutParams to be applied to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout's root; the parent is
    // passed only so its LayoutParams can be generated.
    View root = inflater.inflate(R.layout.fragment_sales_order_creation, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after the optional addView, so a missing view throws with the root already
    // attached.
    return bind(root);
  }

  /**
   * Precondition: rootView must be this layout's root and a RelativeLayout. The first missing
   * required view, in the order below, stops the walk and is the only one reported.
   */
  @NonNull
  public static FragmentSalesOrderCreationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.choose_customer_text_view;
      TextView chooseCustomerTextView = ViewBindings.findChildViewById(rootView, id);
      if (chooseCustomerTextView == null) {
        break missingId;
      }

      id = R.id.customer_manual_input_button;
      Button customerManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (customerManualInputButton == null) {
        break missingId;
      }

      id = R.id.delivery_date_layout;
      TextInputLayout deliveryDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (deliveryDateLayout == null) {
        break missingId;
      }

      id = R.id.et_customer;
      EditText etCustomer = ViewBindings.findChildViewById(rootView, id);
      if (etCustomer == null) {
        break missingId;
      }

      id = R.id.et_customer_ref;
      EditText etCustomerRef = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerRef == null) {
        break missingId;
      }

      id = R.id.et_del_address;
      EditText etDelAddress = ViewBindings.findChildViewById(rootView, id);
      if (etDelAddress == null) {
        break missingId;
      }

      id = R.id.et_delivery_date;
      EditText etDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (etDeliveryDate == null) {
        break missingId;
      }

      id = R.id.et_inv_address;
      EditText etInvAddress = ViewBindings.findChildViewById(rootView, id);
      if (etInvAddress == null) {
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

      id = R.id.fields_layout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Taken from rootView with no lookup or null check; the cast throws ClassCastException here
      // if the root is not a RelativeLayout, before the remaining lookups run.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.shipping_policy_layout;
      TextInputLayout shippingPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingPolicyLayout == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Casts rootView again, so rootView and mainLayout in the new binding hold the same
      // reference.
      return new FragmentSalesOrderCreationBinding((RelativeLayout) rootView, chooseCustomerTextView,
          customerManualInputButton, deliveryDateLayout, etCustomer, etCustomerRef, etDelAddress,
          etDeliveryDate, etInvAddress, etShippingPolicy, etWarehouse, fieldsLayout, loadingView,
          mainLayout, scanButton, shippingPolicyLayout, zebraScannerButton);
    }
    // Converts the id of the failed lookup into its full resource name for the message; an id with
    // no name would make getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
