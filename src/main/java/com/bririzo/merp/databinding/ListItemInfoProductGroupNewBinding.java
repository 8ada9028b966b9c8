/*
 * Wraps the list_item_info_product_group_new layout, whose root is a ConstraintLayout, and exposes
 * its 27 required child views as typed public fields. inflate creates the view tree from the
 * layout and passes the root to bind; bind can also be called on a view already inflated from this
 * layout. bind fetches each id in a fixed order and either builds the binding from all 27 views or
 * throws a NullPointerException naming the first id it cannot find. It shares many field names
 * with ListItemInfoProductGroupBinding and adds more. Here, though, main is a ConstraintLayout and
 * there is no button_layout or modify_quantity_buttons_layout, so code written against one binding
 * cannot take the other.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

/**
 * Only bind can create an instance, since the constructor is private, so any instance holds a
 * found view in every field.
 */
public final class ListItemInfoProductGroupNewBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Callers read these final fields directly; none is reassigned after the constructor.
   */
  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final Button btnSetBarcode;

  @NonNull
  public final Button btnUpdate;

  /**
   * Like the other SimpleTextField fields, this must be a SimpleTextField in the layout, or the
   * typed assignment in bind fails its cast.
   */
  @NonNull
  public final SimpleTextField drugSchedule;

  @NonNull
  public final SimpleTextField fieldSpd;

  @NonNull
  public final SimpleTextField fieldSpm;

  @NonNull
  public final ImageView idGroupIndicator;

  @NonNull
  public final ImageView imgEditRef;

  @NonNull
  public final ImageView ivProductDetails;

  /**
   * logoLayout and main are both found by id under the root; the root itself is held separately in
   * rootView.
   */
  @NonNull
  public final ConstraintLayout logoLayout;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final SimpleTextField pickingBinMax;

  @NonNull
  public final SimpleTextField productCategory;

  @NonNull
  public final SimpleTextField productEan13;

  @NonNull
  public final SimpleTextField productForecasted;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final SimpleTextField productOnHand;

  @NonNull
  public final SimpleTextField productPrice;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final SimpleTextField productVolume;

  @NonNull
  public final SimpleTextField productWeight;

  @NonNull
  public final SimpleTextField refLocation;

  @NonNull
  public final SimpleTextField refrigeratorId;

  /**
   * Found under the id relative inside the ConstraintLayout root; it is the only RelativeLayout
   * this binding requires.
   */
  @NonNull
  public final RelativeLayout relative;

  @NonNull
  public final SimpleTextField replenishmentPoint;

  /**
   * Typed as View, so the lookup accepts any widget placed under state_view.
   */
  @NonNull
  public final View stateView;

  /**
   * Stores 28 references in declaration order. The call in bind must pass them in this exact
   * sequence, because many parameters share a type and a swapped pair would still compile.
   */
  private ListItemInfoProductGroupNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnReplenish, @NonNull Button btnSetBarcode,
      @NonNull Button btnUpdate, @NonNull SimpleTextField drugSchedule,
      @NonNull SimpleTextField fieldSpd, @NonNull SimpleTextField fieldSpm,
      @NonNull ImageView idGroupIndicator, @NonNull ImageView imgEditRef,
      @NonNull ImageView ivProductDetails, @NonNull ConstraintLayout logoLayout,
      @NonNull ConstraintLayout main, @NonNull SimpleTextField pickingBinMax,
      @NonNull SimpleTextField productCategory, @NonNull SimpleTextField productEan13,
      @NonNull SimpleTextField productForecasted, @NonNull ImageView productImage,
      @NonNull SimpleTextField productOnHand, @NonNull SimpleTextField productPrice,
      @NonNull TextView productTitle, @NonNull SimpleTextField productVolume,
      @NonNull SimpleTextField productWeight, @NonNull SimpleTextField refLocation,
      @NonNull SimpleTextField refrigeratorId, @NonNull RelativeLayout relative,
      @NonNull SimpleTextField replenishmentPoint, @NonNull View stateView) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnReplenish = btnReplenish;
    this.btnSetBarcode = btnSetBarcode;
    this.btnUpdate = btnUpdate;
    this.drugSchedule = drugSchedule;
    this.fieldSpd = fieldSpd;
    this.fieldSpm = fieldSpm;
    this.idGroupIndicator = idGroupIndicator;
    this.imgEditRef = imgEditRef;
    this.ivProductDetails = ivProductDetails;
    this.logoLayout = logoLayout;
    this.main = main;
    this.pickingBinMax = pickingBinMax;
    this.productCategory = productCategory;
    this.productEan13 = productEan13;
    this.productForecasted = productForecasted;
    this.productImage = productImage;
    this.productOnHand = productOnHand;
    this.productPrice = productPrice;
    this.productTitle = productTitle;
    this.productVolume = productVolume;
    this.productWeight = productWeight;
    this.refLocation = refLocation;
    this.refrigeratorId = refrigeratorId;
    this.relative = relative;
    this.replenishmentPoint = replenishmentPoint;
    this.stateView = stateView;
  }

  /**
   * Returns the root passed to bind, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is left detached and without parent-based layout params.
   */
  @NonNull
  public static ListItemInfoProductGroupNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers passing attachToParent true must also pass a parent, because parent.addView is called
   * on it.
   */
  @NonNull
  public static ListItemInfoProductGroupNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the layout params fit it. Attaching happens separately below, which
    // keeps the inflater from returning parent instead of the inflated root.
    View root = inflater.inflate(R.layout.list_item_info_product_group_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is added before bind, so a failing lookup leaves it attached to parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * Runs 27 lookups in the order below, one per field, and succeeds only if every id is present
   * and each view has the declared type. If only replenishment_point is absent, the first 25
   * lookups succeed, the 26th breaks out, and the message names replenishment_point.
   */
  @NonNull
  public static ListItemInfoProductGroupNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.additionText;
      // The returned view is cast to TextView on assignment; a view under this id of another class
      // throws ClassCastException instead of reaching the missing-id path.
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.btn_set_barcode;
      Button btnSetBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnSetBarcode == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.drug_schedule;
      SimpleTextField drugSchedule = ViewBindings.findChildViewById(rootView, id);
      if (drugSchedule == null) {
        break missingId;
      }

      id = R.id.field_spd;
      SimpleTextField fieldSpd = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpd == null) {
        break missingId;
      }

      id = R.id.field_spm;
      SimpleTextField fieldSpm = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpm == null) {
        break missingId;
      }

      id = R.id.id_group_indicator;
      ImageView idGroupIndicator = ViewBindings.findChildViewById(rootView, id);
      if (idGroupIndicator == null) {
        break missingId;
      }

      id = R.id.img_edit_ref;
      ImageView imgEditRef = ViewBindings.findChildViewById(rootView, id);
      if (imgEditRef == null) {
        break missingId;
      }

      id = R.id.iv_product_details;
      ImageView ivProductDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivProductDetails == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      ConstraintLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.picking_bin_max;
      SimpleTextField pickingBinMax = ViewBindings.findChildViewById(rootView, id);
      if (pickingBinMax == null) {
        break missingId;
      }

      id = R.id.product_category;
      SimpleTextField productCategory = ViewBindings.findChildViewById(rootView, id);
      if (productCategory == null) {
        break missingId;
      }

      id = R.id.product_ean13;
      SimpleTextField productEan13 = ViewBindings.findChildViewById(rootView, id);
      if (productEan13 == null) {
        break missingId;
      }

      id = R.id.product_forecasted;
      SimpleTextField productForecasted = ViewBindings.findChildViewById(rootView, id);
      if (productForecasted == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_on_hand;
      SimpleTextField productOnHand = ViewBindings.findChildViewById(rootView, id);
      if (productOnHand == null) {
        break missingId;
      }

      id = R.id.product_price;
      SimpleTextField productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.product_volume;
      SimpleTextField productVolume = ViewBindings.findChildViewById(rootView, id);
      if (productVolume == null) {
        break missingId;
      }

      id = R.id.product_weight;
      SimpleTextField productWeight = ViewBindings.findChildViewById(rootView, id);
      if (productWeight == null) {
        break missingId;
      }

      id = R.id.ref_location;
      SimpleTextField refLocation = ViewBindings.findChildViewById(rootView, id);
      if (refLocation == null) {
        break missingId;
      }

      id = R.id.refrigerator_id;
      SimpleTextField refrigeratorId = ViewBindings.findChildViewById(rootView, id);
      if (refrigeratorId == null) {
        break missingId;
      }

      id = R.id.relative;
      RelativeLayout relative = ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.replenishment_point;
      SimpleTextField replenishmentPoint = ViewBindings.findChildViewById(rootView, id);
      if (replenishmentPoint == null) {
        break missingId;
      }

      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      // Argument order matches the constructor exactly. The cast requires a ConstraintLayout root
      // and throws ClassCastException for any other root, even when every child was found.
      return new ListItemInfoProductGroupNewBinding((ConstraintLayout) rootView, additionText,
          btnReplenish, btnSetBarcode, btnUpdate, drugSchedule, fieldSpd, fieldSpm, idGroupIndicator,
          imgEditRef, ivProductDetails, logoLayout, main, pickingBinMax, productCategory,
          productEan13, productForecasted, productImage, productOnHand, productPrice, productTitle,
          productVolume, productWeight, refLocation, refrigeratorId, relative, replenishmentPoint,
          stateView);
    }
    // id is the one whose lookup returned null, because each break comes right after the failing
    // lookup; getResourceName gives its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means bind never hands back a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
