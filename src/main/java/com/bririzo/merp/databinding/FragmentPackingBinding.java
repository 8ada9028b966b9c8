/*
 * Holds typed references to the views of the packing screen layout, so callers can reach them
 * without their own ID lookups. A caller either hands a LayoutInflater to inflate, which builds
 * the view tree and passes its root to bind, or calls bind directly on a tree it already has. bind
 * looks up seventeen child views by ID in a fixed order and builds the object only when every one
 * is found; otherwise it throws, naming the first missing ID. The fields never change after
 * construction, and all of them point into the single tree whose root getRoot returns.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPackingBinding implements ViewBinding {
  /**
   * Top of the inflated tree, typed as a CoordinatorLayout; bind casts the view it is given to
   * this type, so a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnRedjepacket;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final Button btnSearchPicking;

  @NonNull
  public final Button btnSearchProduct;

  @NonNull
  public final Button btnValidatePicking;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * Same object as rootView: bind takes it from a cast of the root rather than from an ID lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsPicking;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final ConstraintLayout linearLayout2;

  /**
   * Only found and held here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView packingList;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ConstraintLayout scanImageContainer;

  @NonNull
  public final TextView scanLabel;

  @NonNull
  public final TextView titleFilter;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter.
   */
  private FragmentPackingBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnRedjepacket,
      @NonNull Button btnReserve, @NonNull Button btnSearchPicking, @NonNull Button btnSearchProduct,
      @NonNull Button btnValidatePicking, @NonNull LinearLayout buttonContainer,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsPicking,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout linearFilter,
      @NonNull ConstraintLayout linearLayout2, @NonNull RecyclerView packingList,
      @NonNull ConstraintLayout relativeLayout, @NonNull ImageView scanButton,
      @NonNull ConstraintLayout scanImageContainer, @NonNull TextView scanLabel,
      @NonNull TextView titleFilter, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnRedjepacket = btnRedjepacket;
    this.btnReserve = btnReserve;
    this.btnSearchPicking = btnSearchPicking;
    this.btnSearchProduct = btnSearchProduct;
    this.btnValidatePicking = btnValidatePicking;
    this.buttonContainer = buttonContainer;
    this.coordinator = coordinator;
    this.detailsPicking = detailsPicking;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.linearLayout2 = linearLayout2;
    this.packingList = packingList;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.scanImageContainer = scanImageContainer;
    this.scanLabel = scanLabel;
    this.titleFilter = titleFilter;
    this.zebraScannerButton = zebraScannerButton;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot to CoordinatorLayout, so callers get the root
   * as its own type without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; the view comes back detached, and any
   * layout parameters on its root are not resolved against a parent.
   */
  @NonNull
  public static FragmentPackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because the new view is then added to
   * it.
   */
  @NonNull
  public static FragmentPackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent; parent, if given, still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_packing, parent, false);
    if (attachToParent) {
      // Attaching is done here instead, appending the view as parent's last child; bind then works
      // on that same root.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's CoordinatorLayout root, with every ID below present beneath it;
   * otherwise an exception is thrown and no binding is returned.
   */
  @NonNull
  public static FragmentPackingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // id is set just before each lookup, so after a break it still holds the ID that failed, and
    // only the first missing view in this order is reported. For example, if btn_reserve is
    // absent, id stays at R.id.btn_reserve and the remaining lookups never run.
    missingId: {
      id = R.id.btn_redjepacket;
      // findChildViewById takes its result type from the variable, so a view found under this ID
      // that is not a Button fails with ClassCastException, not with the missing-view error.
      Button btnRedjepacket = ViewBindings.findChildViewById(rootView, id);
      if (btnRedjepacket == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.btn_search_picking;
      Button btnSearchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPicking == null) {
        break missingId;
      }

      id = R.id.btn_search_product;
      Button btnSearchProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchProduct == null) {
        break missingId;
      }

      id = R.id.btn_validate_picking;
      Button btnValidatePicking = ViewBindings.findChildViewById(rootView, id);
      if (btnValidatePicking == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      // The root itself is the coordinator, so it needs no lookup; this cast runs only after the
      // first six lookups succeed, so a wrong root type surfaces only then.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.details_picking;
      TextView detailsPicking = ViewBindings.findChildViewById(rootView, id);
      if (detailsPicking == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      ConstraintLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.packing_list;
      RecyclerView packingList = ViewBindings.findChildViewById(rootView, id);
      if (packingList == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      ConstraintLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_image_container;
      ConstraintLayout scanImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanImageContainer == null) {
        break missingId;
      }

      id = R.id.scan_label;
      TextView scanLabel = ViewBindings.findChildViewById(rootView, id);
      if (scanLabel == null) {
        break missingId;
      }

      id = R.id.title_filter;
      TextView titleFilter = ViewBindings.findChildViewById(rootView, id);
      if (titleFilter == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views, which is what lets every field be
      // marked NonNull.
      return new FragmentPackingBinding((CoordinatorLayout) rootView, btnRedjepacket, btnReserve,
          btnSearchPicking, btnSearchProduct, btnValidatePicking, buttonContainer, coordinator,
          detailsPicking, headerLayout, linearFilter, linearLayout2, packingList, relativeLayout,
          scanButton, scanImageContainer, scanLabel, titleFilter, zebraScannerButton);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:id/entry, so
    // the message names the layout ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves bind and, through it, both inflate methods, so a layout without any one
    // of these views never yields a binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
