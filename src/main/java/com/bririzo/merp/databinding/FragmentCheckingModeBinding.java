/*
 * Gives typed access to the fifteen public views of the fragment_checking_mode layout, rooted at a
 * CoordinatorLayout. Inflation produces the hierarchy, and bind fills every public field. Fourteen
 * fields come from id lookups under the root, while coordinator is the root itself. bind checks
 * the ids one by one in field order and throws a NullPointerException naming the first one that is
 * absent, so an instance exists only when all of them are present.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentCheckingModeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnSearchPicking;

  @NonNull
  public final Button btnSendReport;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as rootView and getRoot(); bind takes it from the root by a cast rather than by an
   * id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final RelativeLayout listContent;

  @NonNull
  public final RecyclerView rvList;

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
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private FragmentCheckingModeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnSearchPicking, @NonNull Button btnSendReport,
      @NonNull LinearLayout buttonContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout linearFilter, @NonNull ConstraintLayout linearLayout2,
      @NonNull RelativeLayout listContent, @NonNull RecyclerView rvList,
      @NonNull ImageView scanButton, @NonNull ConstraintLayout scanImageContainer,
      @NonNull TextView scanLabel, @NonNull TextView titleFilter,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnSearchPicking = btnSearchPicking;
    this.btnSendReport = btnSendReport;
    this.buttonContainer = buttonContainer;
    this.contentLayout = contentLayout;
    this.coordinator = coordinator;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.linearLayout2 = linearLayout2;
    this.listContent = listContent;
    this.rvList = rvList;
    this.scanButton = scanButton;
    this.scanImageContainer = scanImageContainer;
    this.scanLabel = scanLabel;
    this.titleFilter = titleFilter;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckingModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent: the result is detached, and its root has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind gets the layout root rather than the parent, then attaches
    // it by hand. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_checking_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckingModeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id
    // pointing at that view. For example, if header_layout is absent, the first four lookups
    // succeed and the exception names header_layout.
    missingId: {
      id = R.id.btn_search_picking;
      Button btnSearchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPicking == null) {
        break missingId;
      }

      id = R.id.btn_send_report;
      Button btnSendReport = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReport == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // No lookup here, because the coordinator field is the root itself. For a root that is not a
      // CoordinatorLayout, this cast throws ClassCastException before header_layout and the later
      // ids are checked, so a missing later view would not be reported.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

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

      id = R.id.list_content;
      RelativeLayout listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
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

      // Every local is non-null at this point; the root is cast again for the private rootView
      // field.
      return new FragmentCheckingModeBinding((CoordinatorLayout) rootView, btnSearchPicking,
          btnSendReport, buttonContainer, contentLayout, coordinator, headerLayout, linearFilter,
          linearLayout2, listContent, rvList, scanButton, scanImageContainer, scanLabel, titleFilter,
          zebraScannerButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
