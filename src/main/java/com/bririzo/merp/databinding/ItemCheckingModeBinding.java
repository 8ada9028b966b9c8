/*
 * Binds the item_checking_mode layout, a CardView whose content includes product name, barcode and
 * quantity texts, lot, owner, package and packaging title/value pairs, a separator and background
 * and foreground containers. inflate builds the tree and always ends in bind. bind looks up 18
 * children in a fixed order, returns a binding only when every one is found, and otherwise throws
 * a NullPointerException naming the first gap. All view fields are final and set once in the
 * private constructor.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemCheckingModeBinding implements ViewBinding {
  /**
   * Exposed only through getRoot(). It is cast to CardView in bind after every child has been
   * found.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ConstraintLayout cardContent;

  @NonNull
  public final ConstraintLayout lotLayout;

  @NonNull
  public final LinearLayout nameContent;

  @NonNull
  public final ConstraintLayout ownerLayout;

  /**
   * Typed as a plain View, so any widget carrying the separator id passes. Only a missing view
   * makes bind fail for this field.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvLotSnName;

  @NonNull
  public final TextView tvLotTitle;

  @NonNull
  public final TextView tvOwnerName;

  @NonNull
  public final TextView tvOwnerTitle;

  @NonNull
  public final TextView tvPackageName;

  @NonNull
  public final TextView tvPackageTitle;

  @NonNull
  public final TextView tvPackagingName;

  @NonNull
  public final TextView tvPackagingTitle;

  @NonNull
  public final TextView tvProductBarcode;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final ConstraintLayout viewForeground;

  /**
   * Reached only from bind. Argument order must match this list, because most parameters share the
   * TextView or ConstraintLayout type and a swap would compile silently.
   */
  private ItemCheckingModeBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull ConstraintLayout cardContent,
      @NonNull ConstraintLayout lotLayout, @NonNull LinearLayout nameContent,
      @NonNull ConstraintLayout ownerLayout, @NonNull View separator, @NonNull TextView tvLotSnName,
      @NonNull TextView tvLotTitle, @NonNull TextView tvOwnerName, @NonNull TextView tvOwnerTitle,
      @NonNull TextView tvPackageName, @NonNull TextView tvPackageTitle,
      @NonNull TextView tvPackagingName, @NonNull TextView tvPackagingTitle,
      @NonNull TextView tvProductBarcode, @NonNull TextView tvProductName, @NonNull TextView tvQty,
      @NonNull ConstraintLayout viewForeground) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.cardContent = cardContent;
    this.lotLayout = lotLayout;
    this.nameContent = nameContent;
    this.ownerLayout = ownerLayout;
    this.separator = separator;
    this.tvLotSnName = tvLotSnName;
    this.tvLotTitle = tvLotTitle;
    this.tvOwnerName = tvOwnerName;
    this.tvOwnerTitle = tvOwnerTitle;
    this.tvPackageName = tvPackageName;
    this.tvPackageTitle = tvPackageTitle;
    this.tvPackagingName = tvPackagingName;
    this.tvPackagingTitle = tvPackagingTitle;
    this.tvProductBarcode = tvProductBarcode;
    this.tvProductName = tvProductName;
    this.tvQty = tvQty;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckingModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment. The caller then owns where
    // getRoot() is placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here. attachToParent true requires a
    // non-null parent or addView throws.
    View root = inflater.inflate(R.layout.item_checking_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckingModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The 18 lookups run in field order, from background_view to view_foreground. The first null
    // breaks out with id still holding that view's id. For example, a layout lacking tv_qty stops
    // after 16 successful lookups and reports tv_qty.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.card_content;
      // Each assignment casts the generic result to the declared type. A card_content that is not
      // a ConstraintLayout throws ClassCastException instead of the missing-view error.
      ConstraintLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.lot_layout;
      ConstraintLayout lotLayout = ViewBindings.findChildViewById(rootView, id);
      if (lotLayout == null) {
        break missingId;
      }

      id = R.id.name_content;
      LinearLayout nameContent = ViewBindings.findChildViewById(rootView, id);
      if (nameContent == null) {
        break missingId;
      }

      id = R.id.owner_layout;
      ConstraintLayout ownerLayout = ViewBindings.findChildViewById(rootView, id);
      if (ownerLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_lot_sn_name;
      TextView tvLotSnName = ViewBindings.findChildViewById(rootView, id);
      if (tvLotSnName == null) {
        break missingId;
      }

      id = R.id.tv_lot_title;
      TextView tvLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLotTitle == null) {
        break missingId;
      }

      id = R.id.tv_owner_name;
      TextView tvOwnerName = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerName == null) {
        break missingId;
      }

      id = R.id.tv_owner_title;
      TextView tvOwnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerTitle == null) {
        break missingId;
      }

      id = R.id.tv_package_name;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      id = R.id.tv_package_title;
      TextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTitle == null) {
        break missingId;
      }

      id = R.id.tv_packaging_name;
      TextView tvPackagingName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagingName == null) {
        break missingId;
      }

      id = R.id.tv_packaging_title;
      TextView tvPackagingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagingTitle == null) {
        break missingId;
      }

      id = R.id.tv_product_barcode;
      TextView tvProductBarcode = ViewBindings.findChildViewById(rootView, id);
      if (tvProductBarcode == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_qty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      ConstraintLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The root cast comes after all lookups. A non-CardView root therefore surfaces only when
      // every child exists.
      return new ItemCheckingModeBinding((CardView) rootView, backgroundView, cardContent,
          lotLayout, nameContent, ownerLayout, separator, tvLotSnName, tvLotTitle, tvOwnerName,
          tvOwnerTitle, tvPackageName, tvPackageTitle, tvPackagingName, tvPackagingTitle,
          tvProductBarcode, tvProductName, tvQty, viewForeground);
    }
    // Resolves the last id tried into its full resource name. Only a missing view leads here, so
    // the name always points to a real gap in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
