/*
 * Binds the layout fragment_internal_transfers_multiple_items: a ConstraintLayout root holding a
 * banner, a MotionLayout, a product RecyclerView, two scan image views, and a group of floating
 * action buttons with LinearLayouts and TextViews named after them. inflate builds the tree and
 * hands its root to bind, which resolves 27 child IDs one after another and stops at the first
 * absent one. Once an instance exists, every public field is final and non-null.
 * internalTransferMultipleContent is not a child but the root itself, the same object getRoot()
 * returns.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;

public final class FragmentInternalTransfersMultipleItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerView banner;

  @NonNull
  public final MotionLayout bannerContainer;

  @NonNull
  public final FloatingActionButton createFab;

  @NonNull
  public final FloatingActionButton fabAddNewLotSn;

  @NonNull
  public final TextView fabAddNewLotSnText;

  @NonNull
  public final LinearLayout fabLayoutAddNewLotSN;

  @NonNull
  public final LinearLayout fabLayoutLocation;

  @NonNull
  public final LinearLayout fabLayoutLotOrSerial;

  @NonNull
  public final LinearLayout fabLayoutOwner;

  @NonNull
  public final LinearLayout fabLayoutProduct;

  @NonNull
  public final LinearLayout fabLayoutSrcPackage;

  @NonNull
  public final FloatingActionButton fabLocation;

  @NonNull
  public final TextView fabLocationText;

  @NonNull
  public final FloatingActionButton fabLotSerial;

  @NonNull
  public final TextView fabLotSerialText;

  @NonNull
  public final FloatingActionButton fabOwner;

  @NonNull
  public final FloatingActionButton fabProduct;

  @NonNull
  public final TextView fabProductText;

  /**
   * Typed TextView although its ID starts with fab_ like the button fields. bind assigns the
   * lookup to a TextView, so a view of another class under fab_src_owner throws ClassCastException
   * there.
   */
  @NonNull
  public final TextView fabSrcOwner;

  @NonNull
  public final FloatingActionButton fabSrcPackage;

  @NonNull
  public final TextView fabSrcPackageText;

  @NonNull
  public final LinearLayout headerView;

  /**
   * Not looked up by ID: bind casts the root to ConstraintLayout and stores it, so this field and
   * getRoot() always return the same object.
   */
  @NonNull
  public final ConstraintLayout internalTransferMultipleContent;

  @NonNull
  public final TextView labelStatus;

  /**
   * Only the reference is held; nothing here sets an adapter or layout manager, so code using this
   * binding must configure the list.
   */
  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final ImageView scanButton;

  /**
   * Typed as plain View, so bind accepts any view class under shadowView and only checks that it
   * exists.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private and unchecked: it stores the 29 references as given and relies on bind having rejected
   * nulls, so bind is the only way to obtain an instance.
   */
  private FragmentInternalTransfersMultipleItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerView banner, @NonNull MotionLayout bannerContainer,
      @NonNull FloatingActionButton createFab, @NonNull FloatingActionButton fabAddNewLotSn,
      @NonNull TextView fabAddNewLotSnText, @NonNull LinearLayout fabLayoutAddNewLotSN,
      @NonNull LinearLayout fabLayoutLocation, @NonNull LinearLayout fabLayoutLotOrSerial,
      @NonNull LinearLayout fabLayoutOwner, @NonNull LinearLayout fabLayoutProduct,
      @NonNull LinearLayout fabLayoutSrcPackage, @NonNull FloatingActionButton fabLocation,
      @NonNull TextView fabLocationText, @NonNull FloatingActionButton fabLotSerial,
      @NonNull TextView fabLotSerialText, @NonNull FloatingActionButton fabOwner,
      @NonNull FloatingActionButton fabProduct, @NonNull TextView fabProductText,
      @NonNull TextView fabSrcOwner, @NonNull FloatingActionButton fabSrcPackage,
      @NonNull TextView fabSrcPackageText, @NonNull LinearLayout headerView,
      @NonNull ConstraintLayout internalTransferMultipleContent, @NonNull TextView labelStatus,
      @NonNull RecyclerView productList, @NonNull ImageView scanButton,
      @NonNull View shadowView, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.createFab = createFab;
    this.fabAddNewLotSn = fabAddNewLotSn;
    this.fabAddNewLotSnText = fabAddNewLotSnText;
    this.fabLayoutAddNewLotSN = fabLayoutAddNewLotSN;
    this.fabLayoutLocation = fabLayoutLocation;
    this.fabLayoutLotOrSerial = fabLayoutLotOrSerial;
    this.fabLayoutOwner = fabLayoutOwner;
    this.fabLayoutProduct = fabLayoutProduct;
    this.fabLayoutSrcPackage = fabLayoutSrcPackage;
    this.fabLocation = fabLocation;
    this.fabLocationText = fabLocationText;
    this.fabLotSerial = fabLotSerial;
    this.fabLotSerialText = fabLotSerialText;
    this.fabOwner = fabOwner;
    this.fabProduct = fabProduct;
    this.fabProductText = fabProductText;
    this.fabSrcOwner = fabSrcOwner;
    this.fabSrcPackage = fabSrcPackage;
    this.fabSrcPackageText = fabSrcPackageText;
    this.headerView = headerView;
    this.internalTransferMultipleContent = internalTransferMultipleContent;
    this.labelStatus = labelStatus;
    this.productList = productList;
    this.scanButton = scanButton;
    this.shadowView = shadowView;
    this.zebraScannerButton = zebraScannerButton;
  }

  /**
   * Returns the root as ConstraintLayout, narrower than the View the ViewBinding interface
   * declares, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to generate layout params from, so the
    // root's layout_width and layout_height from the XML are not kept until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the inflated layout's own root,
    // never the parent, and that root is what bind needs. Attaching happens on the next line
    // instead and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_internal_transfers_multiple_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // addView runs before bind, so when bind throws, the inflated root is left attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // IDs are checked in the order written. If both banner and shadowView are absent, for
      // example, the exception names banner.
      id = R.id.banner;
      // Each result is cast to its declared type on assignment. A view of another class under the
      // ID therefore throws ClassCastException instead of taking the missing-view path.
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_container;
      MotionLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.create_fab;
      FloatingActionButton createFab = ViewBindings.findChildViewById(rootView, id);
      if (createFab == null) {
        break missingId;
      }

      id = R.id.fab_add_new_lot_sn;
      FloatingActionButton fabAddNewLotSn = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNewLotSn == null) {
        break missingId;
      }

      id = R.id.fab_add_new_lot_sn_text;
      TextView fabAddNewLotSnText = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNewLotSnText == null) {
        break missingId;
      }

      id = R.id.fabLayoutAddNewLotSN;
      LinearLayout fabLayoutAddNewLotSN = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutAddNewLotSN == null) {
        break missingId;
      }

      id = R.id.fabLayoutLocation;
      LinearLayout fabLayoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutLocation == null) {
        break missingId;
      }

      id = R.id.fabLayoutLotOrSerial;
      LinearLayout fabLayoutLotOrSerial = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutLotOrSerial == null) {
        break missingId;
      }

      id = R.id.fabLayoutOwner;
      LinearLayout fabLayoutOwner = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutOwner == null) {
        break missingId;
      }

      id = R.id.fabLayoutProduct;
      LinearLayout fabLayoutProduct = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutProduct == null) {
        break missingId;
      }

      id = R.id.fabLayoutSrcPackage;
      LinearLayout fabLayoutSrcPackage = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutSrcPackage == null) {
        break missingId;
      }

      id = R.id.fab_location;
      FloatingActionButton fabLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabLocation == null) {
        break missingId;
      }

      id = R.id.fab_location_text;
      TextView fabLocationText = ViewBindings.findChildViewById(rootView, id);
      if (fabLocationText == null) {
        break missingId;
      }

      id = R.id.fab_lot_serial;
      FloatingActionButton fabLotSerial = ViewBindings.findChildViewById(rootView, id);
      if (fabLotSerial == null) {
        break missingId;
      }

      id = R.id.fab_lot_serial_text;
      TextView fabLotSerialText = ViewBindings.findChildViewById(rootView, id);
      if (fabLotSerialText == null) {
        break missingId;
      }

      id = R.id.fab_owner;
      FloatingActionButton fabOwner = ViewBindings.findChildViewById(rootView, id);
      if (fabOwner == null) {
        break missingId;
      }

      id = R.id.fab_product;
      FloatingActionButton fabProduct = ViewBindings.findChildViewById(rootView, id);
      if (fabProduct == null) {
        break missingId;
      }

      id = R.id.fab_product_text;
      TextView fabProductText = ViewBindings.findChildViewById(rootView, id);
      if (fabProductText == null) {
        break missingId;
      }

      id = R.id.fab_src_owner;
      TextView fabSrcOwner = ViewBindings.findChildViewById(rootView, id);
      if (fabSrcOwner == null) {
        break missingId;
      }

      id = R.id.fab_src_package;
      FloatingActionButton fabSrcPackage = ViewBindings.findChildViewById(rootView, id);
      if (fabSrcPackage == null) {
        break missingId;
      }

      id = R.id.fab_src_package_text;
      TextView fabSrcPackageText = ViewBindings.findChildViewById(rootView, id);
      if (fabSrcPackageText == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // Takes the root itself rather than a child, so it needs no null check and can never be the
      // view named in the exception. If the root is not a ConstraintLayout, ClassCastException
      // escapes here before label_status is looked up.
      ConstraintLayout internalTransferMultipleContent = (ConstraintLayout) rootView;

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.product_list;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      // Last check; reaching the constructor means all 27 lookups returned non-null.
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The root already passed the same cast for internalTransferMultipleContent, so this cast
      // cannot fail.
      return new FragmentInternalTransfersMultipleItemsBinding((ConstraintLayout) rootView, banner,
          bannerContainer, createFab, fabAddNewLotSn, fabAddNewLotSnText, fabLayoutAddNewLotSN,
          fabLayoutLocation, fabLayoutLotOrSerial, fabLayoutOwner, fabLayoutProduct,
          fabLayoutSrcPackage, fabLocation, fabLocationText, fabLotSerial, fabLotSerialText,
          fabOwner, fabProduct, fabProductText, fabSrcOwner, fabSrcPackage, fabSrcPackageText,
          headerView, internalTransferMultipleContent, labelStatus, productList, scanButton,
          shadowView, zebraScannerButton);
    }
    // Yields the qualified name, e.g. "com.bririzo.merp:id/shadowView", rather than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Both inflate overloads end in bind, so this exception also escapes from inflate; nothing in
    // this class catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
