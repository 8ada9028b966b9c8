/*
 * Binds the putaway screen layout, whose root is a CoordinatorLayout, to ten descendant views,
 * including a SwipeRefreshLayout and a RecyclerView. inflate builds the tree from
 * R.layout.fragment_putaway and passes it to bind. bind casts the root so it serves as both
 * rootView and coordinator, then looks up each of the other views by id in field order. The first
 * id not found stops the lookup and is reported in a NullPointerException, so every id listed in
 * bind must stay in the layout.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPutawayBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This is the same object as rootView; bind takes both from the passed view, so getRoot() and
   * coordinator return one view.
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
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearState;

  @NonNull
  public final RecyclerView packingList;

  @NonNull
  public final TextView putawayMessage;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  /**
   * Private; bind is the only caller and supplies non-null views.
   */
  private FragmentPutawayBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsPicking,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout linearFilter,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearState,
      @NonNull RecyclerView packingList, @NonNull TextView putawayMessage,
      @NonNull RelativeLayout relativeLayout, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textViewState) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.detailsPicking = detailsPicking;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.linearLayout2 = linearLayout2;
    this.linearState = linearState;
    this.packingList = packingList;
    this.putawayMessage = putawayMessage;
    this.relativeLayout = relativeLayout;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPutawayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPutawayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params here; attachment is done explicitly below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_putaway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPutawayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast instead of searched because findChildViewById only inspects descendants;
      // a root that is not a CoordinatorLayout throws ClassCastException here, before any id is
      // checked.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      // Each lookup sets id before searching, so a break leaves id pointing at the view that was
      // not found.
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
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.linearState;
      LinearLayout linearState = ViewBindings.findChildViewById(rootView, id);
      if (linearState == null) {
        break missingId;
      }

      id = R.id.packing_list;
      RecyclerView packingList = ViewBindings.findChildViewById(rootView, id);
      if (packingList == null) {
        break missingId;
      }

      id = R.id.putawayMessage;
      TextView putawayMessage = ViewBindings.findChildViewById(rootView, id);
      if (putawayMessage == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // Because swipe_container is looked up after packing_list, a layout lacking both reports
      // only packing_list.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      // rootView is cast again here and ends up stored twice, once as the root and once through
      // coordinator.
      return new FragmentPutawayBinding((CoordinatorLayout) rootView, coordinator, detailsPicking,
          headerLayout, linearFilter, linearLayout2, linearState, packingList, putawayMessage,
          relativeLayout, swipeContainer, textViewState);
    }
    // getResourceName turns the numeric id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
