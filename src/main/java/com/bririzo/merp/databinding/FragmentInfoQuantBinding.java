/*
 * Gives typed access to the views of the fragment_info_quant layout, whose root is a
 * CoordinatorLayout. Callers either call inflate, which builds the view tree and passes its root
 * to bind, or call bind directly on a root they already have. bind looks up every required id
 * under that root in a fixed order. It wraps included sub-layouts in their own binding classes. It
 * then either builds the instance through the private constructor or throws an error naming the
 * first id it could not find. Once built, the object only hands out the references it captured and
 * keeps no other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

/**
 * Instances come only from bind, because the constructor is private, so every public field holds a
 * view or sub-binding found under the same root. The references are fixed at construction.
 * Renaming or removing an id in fragment_info_quant means the matching lookup in bind and the
 * field here must change with it.
 */
public final class FragmentInfoQuantBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is the view handed to bind, cast to
   * CoordinatorLayout, not the result of an id lookup.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Held as a binding rather than a View. The view with id add_new_barcode_line is wrapped by
   * AdditionalBarcodesAddNewLineItemBinding.bind, so its inner views are reached through this
   * object.
   */
  @NonNull
  public final AdditionalBarcodesAddNewLineItemBinding addNewBarcodeLine;

  @NonNull
  public final LinearLayout additionalBarcodesContent;

  @NonNull
  public final LinearLayout additionalBarcodesDropDown;

  @NonNull
  public final RecyclerView additionalBarcodesList;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout bestBeforeDateContent;

  /**
   * This is the Scan variant of the editable-field binding. contentInternalReference,
   * contentPackage, contentProductName, volumeContent and weightContent share the plain
   * EditableFieldForQuantFragmentBinding type instead.
   */
  @NonNull
  public final EditableFieldForQuantFragmentScanBinding contentBarcode;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentInternalReference;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentPackage;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentProductName;

  @NonNull
  public final LinearLayout expirationDateContent;

  @NonNull
  public final ImageView ivChooseCategory;

  /**
   * Both clear-date fields use the same IvEditFieldForQuantFragmentBinding type. This one wraps
   * iv_clear_best_before_date and the next wraps iv_clear_expiration_date.
   */
  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearBestBeforeDate;

  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearExpirationDate;

  @NonNull
  public final ImageView ivDropDownBarcodes;

  /**
   * productCategoryContent, routes and the text* fields below are SimpleTextField views held
   * directly, with no wrapper binding in between.
   */
  @NonNull
  public final SimpleTextField productCategoryContent;

  @NonNull
  public final LinearLayout productCategoryLayout;

  @NonNull
  public final LinearLayout quantInfoLinearLayout;

  @NonNull
  public final SimpleTextField routes;

  @NonNull
  public final LinearLayout routesContent;

  @NonNull
  public final SimpleTextField textAlertDate;

  @NonNull
  public final SimpleTextField textBestBeforeDate;

  @NonNull
  public final SimpleTextField textCustomerLeadTime;

  @NonNull
  public final SimpleTextField textExpirationDate;

  @NonNull
  public final SimpleTextField textHsCode;

  @NonNull
  public final SimpleTextField textIncomingDate;

  @NonNull
  public final SimpleTextField textLocation;

  @NonNull
  public final SimpleTextField textLotSerialNumber;

  @NonNull
  public final SimpleTextField textManufacturingLeadTime;

  @NonNull
  public final SimpleTextField textOwner;

  @NonNull
  public final SimpleTextField textQuantityOnHand;

  @NonNull
  public final SimpleTextField textQuantityReserved;

  @NonNull
  public final SimpleTextField textResponsible;

  @NonNull
  public final SimpleTextField textTracking;

  @NonNull
  public final SimpleTextField textUnitOfMeasure;

  @NonNull
  public final SimpleTextField textUomPurchase;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditableFieldForQuantFragmentBinding volumeContent;

  @NonNull
  public final EditableFieldForQuantFragmentBinding weightContent;

  /**
   * Private, so bind is the only caller, and it passes arguments in exactly this order. The
   * assignments store them one to one with no checks. Non-null values are guaranteed by bind's
   * lookups, not by anything done here.
   */
  private FragmentInfoQuantBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AdditionalBarcodesAddNewLineItemBinding addNewBarcodeLine,
      @NonNull LinearLayout additionalBarcodesContent,
      @NonNull LinearLayout additionalBarcodesDropDown,
      @NonNull RecyclerView additionalBarcodesList, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout bestBeforeDateContent,
      @NonNull EditableFieldForQuantFragmentScanBinding contentBarcode,
      @NonNull EditableFieldForQuantFragmentBinding contentInternalReference,
      @NonNull EditableFieldForQuantFragmentBinding contentPackage,
      @NonNull EditableFieldForQuantFragmentBinding contentProductName,
      @NonNull LinearLayout expirationDateContent, @NonNull ImageView ivChooseCategory,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearBestBeforeDate,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearExpirationDate,
      @NonNull ImageView ivDropDownBarcodes, @NonNull SimpleTextField productCategoryContent,
      @NonNull LinearLayout productCategoryLayout, @NonNull LinearLayout quantInfoLinearLayout,
      @NonNull SimpleTextField routes, @NonNull LinearLayout routesContent,
      @NonNull SimpleTextField textAlertDate, @NonNull SimpleTextField textBestBeforeDate,
      @NonNull SimpleTextField textCustomerLeadTime, @NonNull SimpleTextField textExpirationDate,
      @NonNull SimpleTextField textHsCode, @NonNull SimpleTextField textIncomingDate,
      @NonNull SimpleTextField textLocation, @NonNull SimpleTextField textLotSerialNumber,
      @NonNull SimpleTextField textManufacturingLeadTime, @NonNull SimpleTextField textOwner,
      @NonNull SimpleTextField textQuantityOnHand, @NonNull SimpleTextField textQuantityReserved,
      @NonNull SimpleTextField textResponsible, @NonNull SimpleTextField textTracking,
      @NonNull SimpleTextField textUnitOfMeasure, @NonNull SimpleTextField textUomPurchase,
      @NonNull Toolbar toolbar, @NonNull EditableFieldForQuantFragmentBinding volumeContent,
      @NonNull EditableFieldForQuantFragmentBinding weightContent) {
    this.rootView = rootView;
    this.addNewBarcodeLine = addNewBarcodeLine;
    this.additionalBarcodesContent = additionalBarcodesContent;
    this.additionalBarcodesDropDown = additionalBarcodesDropDown;
    this.additionalBarcodesList = additionalBarcodesList;
    this.appbar = appbar;
    this.bestBeforeDateContent = bestBeforeDateContent;
    this.contentBarcode = contentBarcode;
    this.contentInternalReference = contentInternalReference;
    this.contentPackage = contentPackage;
    this.contentProductName = contentProductName;
    this.expirationDateContent = expirationDateContent;
    this.ivChooseCategory = ivChooseCategory;
    this.ivClearBestBeforeDate = ivClearBestBeforeDate;
    this.ivClearExpirationDate = ivClearExpirationDate;
    this.ivDropDownBarcodes = ivDropDownBarcodes;
    this.productCategoryContent = productCategoryContent;
    this.productCategoryLayout = productCategoryLayout;
    this.quantInfoLinearLayout = quantInfoLinearLayout;
    this.routes = routes;
    this.routesContent = routesContent;
    this.textAlertDate = textAlertDate;
    this.textBestBeforeDate = textBestBeforeDate;
    this.textCustomerLeadTime = textCustomerLeadTime;
    this.textExpirationDate = textExpirationDate;
    this.textHsCode = textHsCode;
    this.textIncomingDate = textIncomingDate;
    this.textLocation = textLocation;
    this.textLotSerialNumber = textLotSerialNumber;
    this.textManufacturingLeadTime = textManufacturingLeadTime;
    this.textOwner = textOwner;
    this.textQuantityOnHand = textQuantityOnHand;
    this.textQuantityReserved = textQuantityReserved;
    this.textResponsible = textResponsible;
    this.textTracking = textTracking;
    this.textUnitOfMeasure = textUnitOfMeasure;
    this.textUomPurchase = textUomPurchase;
    this.toolbar = toolbar;
    this.volumeContent = volumeContent;
    this.weightContent = weightContent;
  }

  /**
   * Returns the same object on every call: the root that bind received, typed as
   * CoordinatorLayout. This is the view to attach or display for the whole layout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. LayoutInflater then has no parent to build layout
   * params from, so the inflated root keeps only what its own layout declares.
   */
  @NonNull
  public static FragmentInfoQuantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoQuantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view by hand afterwards. That way
    // inflate gets the layout's own root rather than the parent, and bind receives that root.
    // parent is still passed so LayoutInflater can build layout params for the root from it.
    View root = inflater.inflate(R.layout.fragment_info_quant, parent, false);
    // When attachToParent is true, parent must be non-null. With a null parent, parent.addView
    // throws a NullPointerException before bind ever runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is added to parent before bind runs its lookups. If bind then throws for a missing
    // view, the root has already been attached to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the expected ids. rootView itself must be a
   * CoordinatorLayout, or the cast in the final constructor call throws ClassCastException, and
   * only after every lookup has succeeded.
   */
  @NonNull
  public static FragmentInfoQuantBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup jumps straight past the block to the throw below, with id still set to
    // the id just tried. Reaching the end of the block means every view was found, and the method
    // returns from inside it.
    missingId: {
      // Lookups run in field-name order. If both routes and toolbar were absent, the error would
      // name routes, the earlier of the two, and toolbar would never be looked up.
      id = R.id.add_new_barcode_line;
      // Looked up as a plain View, because the concrete type of the included layout's root is left
      // to its own binding's bind.
      View addNewBarcodeLine = ViewBindings.findChildViewById(rootView, id);
      if (addNewBarcodeLine == null) {
        break missingId;
      }
      // The sub-binding is created right after its null check, before any later id is looked up.
      // Only the wrapper, not the raw view, is kept for the constructor.
      AdditionalBarcodesAddNewLineItemBinding binding_addNewBarcodeLine = AdditionalBarcodesAddNewLineItemBinding.bind(addNewBarcodeLine);

      id = R.id.additional_barcodes_content;
      // findChildViewById is generic, so its result is assigned to LinearLayout without a written
      // cast. If the view with this id has another class, the failure is a ClassCastException at
      // this assignment, not the missing-view error below.
      LinearLayout additionalBarcodesContent = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesContent == null) {
        break missingId;
      }

      id = R.id.additional_barcodes_drop_down;
      LinearLayout additionalBarcodesDropDown = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesDropDown == null) {
        break missingId;
      }

      id = R.id.additional_barcodes_list;
      RecyclerView additionalBarcodesList = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesList == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.best_before_date_content;
      LinearLayout bestBeforeDateContent = ViewBindings.findChildViewById(rootView, id);
      if (bestBeforeDateContent == null) {
        break missingId;
      }

      id = R.id.content_barcode;
      // Like add_new_barcode_line, this id is fetched as a plain View. It is then wrapped by the
      // Scan binding rather than the plain editable-field binding used for the three lookups that
      // follow.
      View contentBarcode = ViewBindings.findChildViewById(rootView, id);
      if (contentBarcode == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentScanBinding binding_contentBarcode = EditableFieldForQuantFragmentScanBinding.bind(contentBarcode);

      id = R.id.content_internal_reference;
      View contentInternalReference = ViewBindings.findChildViewById(rootView, id);
      if (contentInternalReference == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentInternalReference = EditableFieldForQuantFragmentBinding.bind(contentInternalReference);

      id = R.id.content_package;
      View contentPackage = ViewBindings.findChildViewById(rootView, id);
      if (contentPackage == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentPackage = EditableFieldForQuantFragmentBinding.bind(contentPackage);

      id = R.id.content_product_name;
      View contentProductName = ViewBindings.findChildViewById(rootView, id);
      if (contentProductName == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentProductName = EditableFieldForQuantFragmentBinding.bind(contentProductName);

      id = R.id.expiration_date_content;
      LinearLayout expirationDateContent = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateContent == null) {
        break missingId;
      }

      id = R.id.iv_choose_category;
      ImageView ivChooseCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseCategory == null) {
        break missingId;
      }

      id = R.id.iv_clear_best_before_date;
      // The two clear-date ids resolve to separate views, and each gets its own
      // IvEditFieldForQuantFragmentBinding instance.
      View ivClearBestBeforeDate = ViewBindings.findChildViewById(rootView, id);
      if (ivClearBestBeforeDate == null) {
        break missingId;
      }
      IvEditFieldForQuantFragmentBinding binding_ivClearBestBeforeDate = IvEditFieldForQuantFragmentBinding.bind(ivClearBestBeforeDate);

      id = R.id.iv_clear_expiration_date;
      View ivClearExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (ivClearExpirationDate == null) {
        break missingId;
      }
      IvEditFieldForQuantFragmentBinding binding_ivClearExpirationDate = IvEditFieldForQuantFragmentBinding.bind(ivClearExpirationDate);

      id = R.id.iv_drop_down_barcodes;
      ImageView ivDropDownBarcodes = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDownBarcodes == null) {
        break missingId;
      }

      id = R.id.product_category_content;
      // The declared type must match the view class in the layout. A plain TextView under
      // product_category_content would fail at this assignment with a ClassCastException.
      SimpleTextField productCategoryContent = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryContent == null) {
        break missingId;
      }

      id = R.id.product_category_layout;
      LinearLayout productCategoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryLayout == null) {
        break missingId;
      }

      id = R.id.quant_info_linear_layout;
      LinearLayout quantInfoLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantInfoLinearLayout == null) {
        break missingId;
      }

      // routes names the SimpleTextField; the separate id routes_content names the LinearLayout
      // looked up next.
      id = R.id.routes;
      SimpleTextField routes = ViewBindings.findChildViewById(rootView, id);
      if (routes == null) {
        break missingId;
      }

      id = R.id.routes_content;
      LinearLayout routesContent = ViewBindings.findChildViewById(rootView, id);
      if (routesContent == null) {
        break missingId;
      }

      id = R.id.text_alert_date;
      SimpleTextField textAlertDate = ViewBindings.findChildViewById(rootView, id);
      if (textAlertDate == null) {
        break missingId;
      }

      id = R.id.text_best_before_date;
      SimpleTextField textBestBeforeDate = ViewBindings.findChildViewById(rootView, id);
      if (textBestBeforeDate == null) {
        break missingId;
      }

      id = R.id.text_customer_lead_time;
      SimpleTextField textCustomerLeadTime = ViewBindings.findChildViewById(rootView, id);
      if (textCustomerLeadTime == null) {
        break missingId;
      }

      id = R.id.text_expiration_date;
      SimpleTextField textExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textExpirationDate == null) {
        break missingId;
      }

      id = R.id.text_hs_code;
      SimpleTextField textHsCode = ViewBindings.findChildViewById(rootView, id);
      if (textHsCode == null) {
        break missingId;
      }

      id = R.id.text_incoming_date;
      SimpleTextField textIncomingDate = ViewBindings.findChildViewById(rootView, id);
      if (textIncomingDate == null) {
        break missingId;
      }

      id = R.id.text_location;
      SimpleTextField textLocation = ViewBindings.findChildViewById(rootView, id);
      if (textLocation == null) {
        break missingId;
      }

      id = R.id.text_lot_serial_number;
      SimpleTextField textLotSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (textLotSerialNumber == null) {
        break missingId;
      }

      id = R.id.text_manufacturing_lead_time;
      SimpleTextField textManufacturingLeadTime = ViewBindings.findChildViewById(rootView, id);
      if (textManufacturingLeadTime == null) {
        break missingId;
      }

      id = R.id.text_owner;
      SimpleTextField textOwner = ViewBindings.findChildViewById(rootView, id);
      if (textOwner == null) {
        break missingId;
      }

      id = R.id.text_quantity_on_hand;
      SimpleTextField textQuantityOnHand = ViewBindings.findChildViewById(rootView, id);
      if (textQuantityOnHand == null) {
        break missingId;
      }

      id = R.id.text_quantity_reserved;
      SimpleTextField textQuantityReserved = ViewBindings.findChildViewById(rootView, id);
      if (textQuantityReserved == null) {
        break missingId;
      }

      id = R.id.text_responsible;
      SimpleTextField textResponsible = ViewBindings.findChildViewById(rootView, id);
      if (textResponsible == null) {
        break missingId;
      }

      id = R.id.text_tracking;
      SimpleTextField textTracking = ViewBindings.findChildViewById(rootView, id);
      if (textTracking == null) {
        break missingId;
      }

      id = R.id.text_unit_of_measure;
      SimpleTextField textUnitOfMeasure = ViewBindings.findChildViewById(rootView, id);
      if (textUnitOfMeasure == null) {
        break missingId;
      }

      id = R.id.text_uom_purchase;
      SimpleTextField textUomPurchase = ViewBindings.findChildViewById(rootView, id);
      if (textUomPurchase == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The field type is the appcompat Toolbar. A platform android.widget.Toolbar under this id
      // would fail the assignment's cast.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.volume_content;
      // volume_content and weight_content are the last two lookups. Both are wrapped with the
      // plain editable-field binding, like the content* fields.
      View volumeContent = ViewBindings.findChildViewById(rootView, id);
      if (volumeContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_volumeContent = EditableFieldForQuantFragmentBinding.bind(volumeContent);

      id = R.id.weight_content;
      View weightContent = ViewBindings.findChildViewById(rootView, id);
      if (weightContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_weightContent = EditableFieldForQuantFragmentBinding.bind(weightContent);

      // The only return path: every local has passed its null check, and sub-layouts are passed as
      // their binding_* wrappers rather than raw views. Argument order must match the
      // constructor's parameters exactly. Many neighbouring parameters share a type, for example
      // the run of SimpleTextField values, so a swap would still compile and put the wrong view in
      // a field.
      return new FragmentInfoQuantBinding((CoordinatorLayout) rootView, binding_addNewBarcodeLine,
          additionalBarcodesContent, additionalBarcodesDropDown, additionalBarcodesList, appbar,
          bestBeforeDateContent, binding_contentBarcode, binding_contentInternalReference,
          binding_contentPackage, binding_contentProductName, expirationDateContent, ivChooseCategory,
          binding_ivClearBestBeforeDate, binding_ivClearExpirationDate, ivDropDownBarcodes,
          productCategoryContent, productCategoryLayout, quantInfoLinearLayout, routes, routesContent,
          textAlertDate, textBestBeforeDate, textCustomerLeadTime, textExpirationDate, textHsCode,
          textIncomingDate, textLocation, textLotSerialNumber, textManufacturingLeadTime, textOwner,
          textQuantityOnHand, textQuantityReserved, textResponsible, textTracking, textUnitOfMeasure,
          textUomPurchase, toolbar, binding_volumeContent, binding_weightContent);
    }
    // Turns the numeric id into its resource name, e.g. "com.bririzo.merp:id/toolbar", so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id always holds the id that failed. No partial binding is
    // returned or kept, and views found earlier are simply dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
