/*
 * Binds the manufacturing-details layout, holding its root ConstraintLayout and seventeen views in
 * final fields. inflate builds the view tree and hands its root to bind, or a caller passes an
 * existing root to bind directly. bind finds each view by id in the same order as the fields and
 * builds the binding only when every lookup succeeds; the first miss stops the search and throws
 * with that view's resource name. The result keeps strong references to all the views, so it lives
 * as long as the views it wraps.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentManufacturingDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnWorkOrder;

  @NonNull
  public final LinearLayout componentsLocation;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final LinearLayout lotLayout;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView materialTitleTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final LinearLayout qtyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView stateTextView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Reachable only from bind, which passes the eighteen references in field order after checking
   * each one; this constructor only stores them.
   */
  private FragmentManufacturingDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull Button btnWorkOrder,
      @NonNull LinearLayout componentsLocation, @NonNull TextView dateTextView,
      @NonNull LoadingView loadingView, @NonNull TextView locationTextView,
      @NonNull LinearLayout lotLayout, @NonNull TextView lotTextView,
      @NonNull TextView materialTextView, @NonNull TextView materialTitleTextView,
      @NonNull TextView productTextView, @NonNull TextView qtyCountTextView,
      @NonNull LinearLayout qtyLayout, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout relativeLayout3, @NonNull TextView stateTextView,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnWorkOrder = btnWorkOrder;
    this.componentsLocation = componentsLocation;
    this.dateTextView = dateTextView;
    this.loadingView = loadingView;
    this.locationTextView = locationTextView;
    this.lotLayout = lotLayout;
    this.lotTextView = lotTextView;
    this.materialTextView = materialTextView;
    this.materialTitleTextView = materialTitleTextView;
    this.productTextView = productTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.qtyLayout = qtyLayout;
    this.recyclerView = recyclerView;
    this.relativeLayout3 = relativeLayout3;
    this.stateTextView = stateTextView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here even when attaching, because true would make inflate return
    // the parent rather than the layout root that bind must receive.
    View root = inflater.inflate(R.layout.fragment_manufacturing_details, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and reports its resource name.
    int id;
    // The label lets any of the seventeen failed lookups skip directly to the error path while id
    // keeps the identifier that failed; if lot_text_view alone were missing, id would equal
    // R.id.lot_text_view on exit, and the views after it would go unchecked.
    missingId: {
      id = R.id.background_view;
      // The lookup's generic result is cast to the declared type, so a view of another class
      // registered under this id throws ClassCastException here instead of yielding null.
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btnWorkOrder;
      Button btnWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkOrder == null) {
        break missingId;
      }

      id = R.id.componentsLocation;
      LinearLayout componentsLocation = ViewBindings.findChildViewById(rootView, id);
      if (componentsLocation == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      // R.id.loading_view is also used by other layouts; no clash arises because each binding
      // searches only the tree under its own root.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.location_text_view;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      id = R.id.lotLayout;
      LinearLayout lotLayout = ViewBindings.findChildViewById(rootView, id);
      if (lotLayout == null) {
        break missingId;
      }

      id = R.id.lot_text_view;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.material_text_view;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.material_title_text_view;
      TextView materialTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTitleTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.qtyLayout;
      LinearLayout qtyLayout = ViewBindings.findChildViewById(rootView, id);
      if (qtyLayout == null) {
        break missingId;
      }

      // R.id.recycler_view is resolved only within this root, so the same id name in another
      // layout does not interfere.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout3;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the inflated root is not a ConstraintLayout.
      return new FragmentManufacturingDetailsBinding((ConstraintLayout) rootView, backgroundView,
          btnWorkOrder, componentsLocation, dateTextView, loadingView, locationTextView, lotLayout,
          lotTextView, materialTextView, materialTitleTextView, productTextView, qtyCountTextView,
          qtyLayout, recyclerView, relativeLayout3, stateTextView, swipeContainer);
    }
    // The message carries the full resource name rather than the raw integer, so the failure names
    // the view that must be added to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
