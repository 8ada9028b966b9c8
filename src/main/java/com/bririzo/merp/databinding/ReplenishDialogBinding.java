/*
 * Gives typed access to each view with an id in the replenish_dialog layout: the cancel and
 * replenish buttons, the quantity input, the product, date, unit, route and warehouse text views,
 * the loading indicator, the scroll view and the containers. inflate inflates the layout and hands
 * its root to bind, and bind can also be called directly on a tree that already holds this layout.
 * bind checks the seventeen children one by one and builds the binding only when none is missing,
 * so each public field refers to a view inside the tree returned by getRoot.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ReplenishDialogBinding implements ViewBinding {
  /**
   * The root is a ConstraintLayout here, unlike the RelativeLayout root of the quantity check
   * dialog binding, and bind casts the given view to this class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final LinearLayout linear1Title;

  @NonNull
  public final LinearLayout linearTitle;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView productTextView;

  /**
   * Typed EditText, so the view under qtyTextView in the layout must be editable; qtyTextView1,
   * under its own id, is a plain TextView.
   */
  @NonNull
  public final EditText qtyTextView;

  @NonNull
  public final TextView qtyTextView1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final TextView routesTextView;

  @NonNull
  public final TextView routesTitle;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unitTextView;

  @NonNull
  public final TextView warehouseTextView;

  @NonNull
  public final TextView warehouseTitle;

  /**
   * Only bind calls this, and only after every lookup returned a view, so none of the final fields
   * is null.
   */
  private ReplenishDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnReplenish, @NonNull TextView dateTextView,
      @NonNull LinearLayout linear1Title, @NonNull LinearLayout linearTitle,
      @NonNull LoadingView loadingView, @NonNull TextView productTextView,
      @NonNull EditText qtyTextView, @NonNull TextView qtyTextView1,
      @NonNull RelativeLayout relativeLayout2, @NonNull TextView routesTextView,
      @NonNull TextView routesTitle, @NonNull ScrollView scrollView2, @NonNull TextView title,
      @NonNull TextView unitTextView, @NonNull TextView warehouseTextView,
      @NonNull TextView warehouseTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnReplenish = btnReplenish;
    this.dateTextView = dateTextView;
    this.linear1Title = linear1Title;
    this.linearTitle = linearTitle;
    this.loadingView = loadingView;
    this.productTextView = productTextView;
    this.qtyTextView = qtyTextView;
    this.qtyTextView1 = qtyTextView1;
    this.relativeLayout2 = relativeLayout2;
    this.routesTextView = routesTextView;
    this.routesTitle = routesTitle;
    this.scrollView2 = scrollView2;
    this.title = title;
    this.unitTextView = unitTextView;
    this.warehouseTextView = warehouseTextView;
    this.warehouseTitle = warehouseTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplenishDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root keeps no parent layout params and is not placed in any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReplenishDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind needs; parent
    // only decides the layout params, and any attach is done below with addView.
    View root = inflater.inflate(R.layout.replenish_dialog, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that holds every id below; otherwise bind throws, either a
   * NullPointerException naming the first absent id or a ClassCastException at the final cast.
   */
  @NonNull
  public static ReplenishDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in field order; for example, if both routesTextView and title are absent, only
    // routesTextView is reported, because the break comes at the first failure while id still
    // equals R.id.routesTextView.
    missingId: {
      // btn_cancel, title, linear_title and loading_view are also ids in the quantity check
      // dialog; the search covers only views under rootView, so it finds this dialog's own views.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.linear1_title;
      LinearLayout linear1Title = ViewBindings.findChildViewById(rootView, id);
      if (linear1Title == null) {
        break missingId;
      }

      id = R.id.linear_title;
      LinearLayout linearTitle = ViewBindings.findChildViewById(rootView, id);
      if (linearTitle == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.productTextView;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qtyTextView;
      EditText qtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyTextView == null) {
        break missingId;
      }

      id = R.id.qtyTextView1;
      TextView qtyTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (qtyTextView1 == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.routesTextView;
      TextView routesTextView = ViewBindings.findChildViewById(rootView, id);
      if (routesTextView == null) {
        break missingId;
      }

      id = R.id.routesTitle;
      TextView routesTitle = ViewBindings.findChildViewById(rootView, id);
      if (routesTitle == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unitTextView;
      TextView unitTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitTextView == null) {
        break missingId;
      }

      id = R.id.warehouseTextView;
      TextView warehouseTextView = ViewBindings.findChildViewById(rootView, id);
      if (warehouseTextView == null) {
        break missingId;
      }

      id = R.id.warehouseTitle;
      TextView warehouseTitle = ViewBindings.findChildViewById(rootView, id);
      if (warehouseTitle == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeeded; this cast is where a root of the wrong
      // type is detected.
      return new ReplenishDialogBinding((ConstraintLayout) rootView, btnCancel, btnReplenish,
          dateTextView, linear1Title, linearTitle, loadingView, productTextView, qtyTextView,
          qtyTextView1, relativeLayout2, routesTextView, routesTitle, scrollView2, title,
          unitTextView, warehouseTextView, warehouseTitle);
    }
    // id still holds the id that failed, and getResourceName renders it as package:type/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
