/*
 * Gives direct, typed references to the views of the sale order info layout, so callers reach each
 * field without repeated id lookups. Either inflate overload builds the view tree from the layout
 * resource and passes its root to bind. bind finds every required child by id, stops at the first
 * one that is absent and throws with that id's resource name; otherwise it builds the binding
 * through the private constructor. The layout has fourteen LinearLayout containers and fourteen
 * TextInputEditText fields named after the same order attributes, plus the CoordinatorLayout root.
 * Every field is final and set once, so one binding always points at one inflated tree.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.bririzo.merp.R;

/**
 * Binding for the sale order info screen.
 */
public final class FragmentSaleOrderInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which is what the ViewBinding contract
   * requires.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * First of the fourteen LinearLayout containers, each found by its own id in bind; none can be
   * null on a built binding, because bind throws before construction if any is missing.
   */
  @NonNull
  public final LinearLayout customerContainer;

  @NonNull
  public final LinearLayout customerReferenceContainer;

  @NonNull
  public final LinearLayout deliveryAddressContainer;

  @NonNull
  public final LinearLayout deliveryDateContainer;

  @NonNull
  public final LinearLayout expirationDateContainer;

  @NonNull
  public final LinearLayout invoiceAddressContainer;

  @NonNull
  public final LinearLayout orderDateContainer;

  @NonNull
  public final LinearLayout paymentTermsContainer;

  @NonNull
  public final LinearLayout pricelistContainer;

  @NonNull
  public final LinearLayout quotationTemplateContainer;

  @NonNull
  public final LinearLayout salespersonContainer;

  @NonNull
  public final LinearLayout shippingPolicyContainer;

  @NonNull
  public final LinearLayout tagsContainer;

  /**
   * First of the fourteen TextInputEditText fields; each is looked up from the root by its own id
   * rather than through its container, so it binds wherever it sits in the tree.
   */
  @NonNull
  public final TextInputEditText textViewCustomer;

  @NonNull
  public final TextInputEditText textViewCustomerReference;

  @NonNull
  public final TextInputEditText textViewDeliveryAddress;

  @NonNull
  public final TextInputEditText textViewDeliveryDate;

  @NonNull
  public final TextInputEditText textViewExpirationDate;

  @NonNull
  public final TextInputEditText textViewInvoiceAddress;

  @NonNull
  public final TextInputEditText textViewOrderDate;

  @NonNull
  public final TextInputEditText textViewPaymentTerms;

  @NonNull
  public final TextInputEditText textViewPricelist;

  @NonNull
  public final TextInputEditText textViewQuotationTemplate;

  @NonNull
  public final TextInputEditText textViewSalesperson;

  @NonNull
  public final TextInputEditText textViewShippingPolicy;

  @NonNull
  public final TextInputEditText textViewTags;

  @NonNull
  public final TextInputEditText textViewWarehouse;

  /**
   * Declared last to keep the alphabetical field order that the constructor parameters and the
   * lookups in bind also follow.
   */
  @NonNull
  public final LinearLayout warehouseContainer;

  /**
   * Private, so an instance comes only from bind, which has already checked every argument for
   * null. Most parameters share a type, so a swapped pair in the call from bind would still
   * compile and bind the wrong view; the argument order there must match this signature exactly.
   */
  private FragmentSaleOrderInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout customerContainer,
      @NonNull LinearLayout customerReferenceContainer,
      @NonNull LinearLayout deliveryAddressContainer,
      @NonNull LinearLayout deliveryDateContainer,
      @NonNull LinearLayout expirationDateContainer,
      @NonNull LinearLayout invoiceAddressContainer,
      @NonNull LinearLayout orderDateContainer,
      @NonNull LinearLayout paymentTermsContainer, @NonNull LinearLayout pricelistContainer,
      @NonNull LinearLayout quotationTemplateContainer,
      @NonNull LinearLayout salespersonContainer,
      @NonNull LinearLayout shippingPolicyContainer, @NonNull LinearLayout tagsContainer,
      @NonNull TextInputEditText textViewCustomer,
      @NonNull TextInputEditText textViewCustomerReference,
      @NonNull TextInputEditText textViewDeliveryAddress,
      @NonNull TextInputEditText textViewDeliveryDate,
      @NonNull TextInputEditText textViewExpirationDate,
      @NonNull TextInputEditText textViewInvoiceAddress,
      @NonNull TextInputEditText textViewOrderDate,
      @NonNull TextInputEditText textViewPaymentTerms,
      @NonNull TextInputEditText textViewPricelist,
      @NonNull TextInputEditText textViewQuotationTemplate,
      @NonNull TextInputEditText textViewSalesperson,
      @NonNull TextInputEditText textViewShippingPolicy, @NonNull TextInputEditText textViewTags,
      @NonNull TextInputEditText textViewWarehouse,
      @NonNull LinearLayout warehouseContainer) {
    // Plain assignments with no checks; the null checks were all done in bind before this
    // constructor is reached.
    this.rootView = rootView;
    this.customerContainer = customerContainer;
    this.customerReferenceContainer = customerReferenceContainer;
    this.deliveryAddressContainer = deliveryAddressContainer;
    this.deliveryDateContainer = deliveryDateContainer;
    this.expirationDateContainer = expirationDateContainer;
    this.invoiceAddressContainer = invoiceAddressContainer;
    this.orderDateContainer = orderDateContainer;
    this.paymentTermsContainer = paymentTermsContainer;
    this.pricelistContainer = pricelistContainer;
    this.quotationTemplateContainer = quotationTemplateContainer;
    this.salespersonContainer = salespersonContainer;
    this.shippingPolicyContainer = shippingPolicyContainer;
    this.tagsContainer = tagsContainer;
    this.textViewCustomer = textViewCustomer;
    this.textViewCustomerReference = textViewCustomerReference;
    this.textViewDeliveryAddress = textViewDeliveryAddress;
    this.textViewDeliveryDate = textViewDeliveryDate;
    this.textViewExpirationDate = textViewExpirationDate;
    this.textViewInvoiceAddress = textViewInvoiceAddress;
    this.textViewOrderDate = textViewOrderDate;
    this.textViewPaymentTerms = textViewPaymentTerms;
    this.textViewPricelist = textViewPricelist;
    this.textViewQuotationTemplate = textViewQuotationTemplate;
    this.textViewSalesperson = textViewSalesperson;
    this.textViewShippingPolicy = textViewShippingPolicy;
    this.textViewTags = textViewTags;
    this.textViewWarehouse = textViewWarehouse;
    this.warehouseContainer = warehouseContainer;
  }

  /**
   * Returns the same root on every call; the narrower CoordinatorLayout return type lets callers
   * use it without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaleOrderInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to build LayoutParams from, so the layout_
    // attributes of the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleOrderInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the inflater build matching
    // LayoutParams for the root, and the addView below does the attaching, so this call returns
    // the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.fragment_sale_order_info, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root has been added to parent, so when a view is missing the
    // exception comes after the tree is already attached.
    return bind(root);
  }

  /**
   * Precondition: rootView must be the root of this layout's tree and a CoordinatorLayout; if it
   * is some other type, the cast at the end throws ClassCastException, and only after every lookup
   * has succeeded.
   */
  @NonNull
  public static FragmentSaleOrderInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block is the single failure exit: every break skips the return and falls through
    // to the throw below, with id still holding the id that just failed.
    missingId: {
      // Lookups run in alphabetical field order, and only the first missing view is reported. For
      // example, if both tags_container and text_view_warehouse are missing, the message names
      // tags_container and text_view_warehouse is never looked up.
      id = R.id.customer_container;
      LinearLayout customerContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerContainer == null) {
        break missingId;
      }

      id = R.id.customer_reference_container;
      LinearLayout customerReferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerReferenceContainer == null) {
        break missingId;
      }

      id = R.id.delivery_address_container;
      LinearLayout deliveryAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (deliveryAddressContainer == null) {
        break missingId;
      }

      id = R.id.delivery_date_container;
      LinearLayout deliveryDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (deliveryDateContainer == null) {
        break missingId;
      }

      id = R.id.expiration_date_container;
      LinearLayout expirationDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateContainer == null) {
        break missingId;
      }

      id = R.id.invoice_address_container;
      LinearLayout invoiceAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceAddressContainer == null) {
        break missingId;
      }

      id = R.id.order_date_container;
      LinearLayout orderDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderDateContainer == null) {
        break missingId;
      }

      id = R.id.payment_terms_container;
      LinearLayout paymentTermsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentTermsContainer == null) {
        break missingId;
      }

      id = R.id.pricelist_container;
      LinearLayout pricelistContainer = ViewBindings.findChildViewById(rootView, id);
      if (pricelistContainer == null) {
        break missingId;
      }

      id = R.id.quotation_template_container;
      LinearLayout quotationTemplateContainer = ViewBindings.findChildViewById(rootView, id);
      if (quotationTemplateContainer == null) {
        break missingId;
      }

      id = R.id.salesperson_container;
      LinearLayout salespersonContainer = ViewBindings.findChildViewById(rootView, id);
      if (salespersonContainer == null) {
        break missingId;
      }

      id = R.id.shipping_policy_container;
      LinearLayout shippingPolicyContainer = ViewBindings.findChildViewById(rootView, id);
      if (shippingPolicyContainer == null) {
        break missingId;
      }

      id = R.id.tags_container;
      LinearLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      // The edit text lookups follow the containers; a view found under the right id but of
      // another class fails the assignment cast with ClassCastException instead of breaking to the
      // throw.
      id = R.id.text_view_customer;
      TextInputEditText textViewCustomer = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomer == null) {
        break missingId;
      }

      id = R.id.text_view_customer_reference;
      TextInputEditText textViewCustomerReference = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerReference == null) {
        break missingId;
      }

      id = R.id.text_view_delivery_address;
      TextInputEditText textViewDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.text_view_delivery_date;
      TextInputEditText textViewDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeliveryDate == null) {
        break missingId;
      }

      id = R.id.text_view_expiration_date;
      TextInputEditText textViewExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpirationDate == null) {
        break missingId;
      }

      id = R.id.text_view_invoice_address;
      TextInputEditText textViewInvoiceAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewInvoiceAddress == null) {
        break missingId;
      }

      id = R.id.text_view_order_date;
      TextInputEditText textViewOrderDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewOrderDate == null) {
        break missingId;
      }

      id = R.id.text_view_payment_terms;
      TextInputEditText textViewPaymentTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaymentTerms == null) {
        break missingId;
      }

      id = R.id.text_view_pricelist;
      TextInputEditText textViewPricelist = ViewBindings.findChildViewById(rootView, id);
      if (textViewPricelist == null) {
        break missingId;
      }

      id = R.id.text_view_quotation_template;
      TextInputEditText textViewQuotationTemplate = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuotationTemplate == null) {
        break missingId;
      }

      id = R.id.text_view_salesperson;
      TextInputEditText textViewSalesperson = ViewBindings.findChildViewById(rootView, id);
      if (textViewSalesperson == null) {
        break missingId;
      }

      id = R.id.text_view_shipping_policy;
      TextInputEditText textViewShippingPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textViewShippingPolicy == null) {
        break missingId;
      }

      id = R.id.text_view_tags;
      TextInputEditText textViewTags = ViewBindings.findChildViewById(rootView, id);
      if (textViewTags == null) {
        break missingId;
      }

      id = R.id.text_view_warehouse;
      TextInputEditText textViewWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (textViewWarehouse == null) {
        break missingId;
      }

      // Last lookup, since warehouseContainer sorts after every text_view field name.
      id = R.id.warehouse_container;
      LinearLayout warehouseContainer = ViewBindings.findChildViewById(rootView, id);
      if (warehouseContainer == null) {
        break missingId;
      }

      // Reached only when all twenty-eight lookups found their views.
      return new FragmentSaleOrderInfoBinding((CoordinatorLayout) rootView, customerContainer,
          customerReferenceContainer, deliveryAddressContainer, deliveryDateContainer,
          expirationDateContainer, invoiceAddressContainer, orderDateContainer,
          paymentTermsContainer, pricelistContainer, quotationTemplateContainer,
          salespersonContainer, shippingPolicyContainer, tagsContainer, textViewCustomer,
          textViewCustomerReference, textViewDeliveryAddress, textViewDeliveryDate,
          textViewExpirationDate, textViewInvoiceAddress, textViewOrderDate, textViewPaymentTerms,
          textViewPricelist, textViewQuotationTemplate, textViewSalesperson, textViewShippingPolicy,
          textViewTags, textViewWarehouse, warehouseContainer);
    }
    // getResourceName gives the full package:type/entry form of the failed id, for example ending
    // in id/customer_container; it throws Resources.NotFoundException if that id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it also propagates out of both inflate overloads; the
    // message is the fixed prefix followed by the name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
