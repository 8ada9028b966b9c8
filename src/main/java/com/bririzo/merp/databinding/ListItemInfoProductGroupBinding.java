/*
 * Wraps the list_item_info_product_group layout so its 20 child views can be used as typed fields
 * instead of repeated findViewById calls. Callers use inflate, which inflates the layout and hands
 * its root to bind, or they call bind directly on a view already inflated from this layout. bind
 * looks up each required id in a fixed order. It either builds the binding from all 20 views or
 * throws on the first one it cannot find. The instance holds only final references, so the views
 * it exposes never change after construction.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

/**
 * Instances exist only through bind, because the constructor is private, so every field of a live
 * binding refers to a view that was found.
 */
public final class ListItemInfoProductGroupBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the view passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Callers read these public final fields directly; each one is the view that bind found for the
   * matching id in the layout.
   */
  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final Button btnSetBarcode;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final ImageView idGroupIndicator;

  @NonNull
  public final ImageView imgEditRef;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RelativeLayout modifyQuantityButtonsLayout;

  /**
   * SimpleTextField is the app's own widget; bind requires the layout to hold one under each of
   * these ids, or the typed assignment there fails.
   */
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

  /**
   * Declared as plain View, so any widget type under state_view satisfies the lookup.
   */
  @NonNull
  public final View stateView;

  /**
   * Only stores references; no lookup or check happens here, since bind has already rejected every
   * null view before calling it.
   */
  private ListItemInfoProductGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnReplenish, @NonNull Button btnSetBarcode,
      @NonNull Button btnUpdate, @NonNull RelativeLayout buttonLayout,
      @NonNull ImageView idGroupIndicator, @NonNull ImageView imgEditRef,
      @NonNull LinearLayout main, @NonNull RelativeLayout modifyQuantityButtonsLayout,
      @NonNull SimpleTextField productCategory, @NonNull SimpleTextField productEan13,
      @NonNull SimpleTextField productForecasted, @NonNull ImageView productImage,
      @NonNull SimpleTextField productOnHand, @NonNull SimpleTextField productPrice,
      @NonNull TextView productTitle, @NonNull SimpleTextField productVolume,
      @NonNull SimpleTextField productWeight, @NonNull SimpleTextField refLocation,
      @NonNull View stateView) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnReplenish = btnReplenish;
    this.btnSetBarcode = btnSetBarcode;
    this.btnUpdate = btnUpdate;
    this.buttonLayout = buttonLayout;
    this.idGroupIndicator = idGroupIndicator;
    this.imgEditRef = imgEditRef;
    this.main = main;
    this.modifyQuantityButtonsLayout = modifyQuantityButtonsLayout;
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
    this.stateView = stateView;
  }

  /**
   * Returns the same root that bind received, which is the view a list row or container should
   * show.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ListItemInfoProductGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the code calls parent.addView on it.
   */
  @NonNull
  public static ListItemInfoProductGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false but still passes parent, so the root's layout params are
    // built for that parent; adding it happens below only on request.
    View root = inflater.inflate(R.layout.list_item_info_product_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws after the root has already been added
    // to parent.
    return bind(root);
  }

  /**
   * Lookups run in the fixed order below, and the first id not found ends the search, so the error
   * names only that one. For example, if both btn_update and state_view are absent, the message
   * names btn_update.
   */
  @NonNull
  public static ListItemInfoProductGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.additionText;
      // ViewBindings.findChildViewById searches the views under rootView. If a view exists under
      // this id but has another class, the typed assignment throws ClassCastException rather than
      // reaching the missing-view error.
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

      id = R.id.button_layout;
      RelativeLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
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

      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.modify_quantity_buttons_layout;
      RelativeLayout modifyQuantityButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (modifyQuantityButtonsLayout == null) {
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

      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ListItemInfoProductGroupBinding((RelativeLayout) rootView, additionText,
          btnReplenish, btnSetBarcode, btnUpdate, buttonLayout, idGroupIndicator, imgEditRef, main,
          modifyQuantityButtonsLayout, productCategory, productEan13, productForecasted,
          productImage, productOnHand, productPrice, productTitle, productVolume, productWeight,
          refLocation, stateView);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null;
    // getResourceName turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
