/*
 * Binds the item_work_order layout, rooted at a CardView, to fourteen final child-view fields
 * covering buttons, images, text views, nested layouts and a nested list. Both inflate overloads
 * end in bind, which looks up each child by id in a fixed order and is the only caller of the
 * private constructor, so an instance always holds every view. The first lookup that returns null
 * stops binding and throws an exception naming that id. The card is returned by getRoot.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemWorkOrderBinding implements ViewBinding {
  /**
   * The root card, not looked up but cast from the view given to bind, and exposed through
   * getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnWorkOrderAction;

  @NonNull
  public final Button btnWorkOrderDone;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final ImageView imageHideOpenTime;

  @NonNull
  public final ImageView imgEditRef;

  @NonNull
  public final RelativeLayout layoutTimeTracking;

  @NonNull
  public final LinearLayout lotLayout;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView stateTextView;

  @NonNull
  public final TextView textViewTimeTracking;

  /**
   * Found but not configured by binding; callers must give it an adapter and a layout manager
   * before it shows rows.
   */
  @NonNull
  public final RecyclerView timeTrackingRecyclerView;

  @NonNull
  public final TextView workCenterTextView;

  @NonNull
  public final TextView workOrderTextView;

  /**
   * Private so that only bind, after its null checks, creates instances; it stores its arguments
   * unchanged.
   */
  private ItemWorkOrderBinding(@NonNull CardView rootView, @NonNull LinearLayout backgroundView,
      @NonNull Button btnWorkOrderAction, @NonNull Button btnWorkOrderDone,
      @NonNull TextView durationTextView, @NonNull ImageView imageHideOpenTime,
      @NonNull ImageView imgEditRef, @NonNull RelativeLayout layoutTimeTracking,
      @NonNull LinearLayout lotLayout, @NonNull TextView lotTextView,
      @NonNull TextView stateTextView, @NonNull TextView textViewTimeTracking,
      @NonNull RecyclerView timeTrackingRecyclerView, @NonNull TextView workCenterTextView,
      @NonNull TextView workOrderTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnWorkOrderAction = btnWorkOrderAction;
    this.btnWorkOrderDone = btnWorkOrderDone;
    this.durationTextView = durationTextView;
    this.imageHideOpenTime = imageHideOpenTime;
    this.imgEditRef = imgEditRef;
    this.layoutTimeTracking = layoutTimeTracking;
    this.lotLayout = lotLayout;
    this.lotTextView = lotTextView;
    this.stateTextView = stateTextView;
    this.textViewTimeTracking = textViewTimeTracking;
    this.timeTrackingRecyclerView = timeTrackingRecyclerView;
    this.workCenterTextView = workCenterTextView;
    this.workOrderTextView = workOrderTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only to build layout parameters; attaching is done by addView so
   * bind receives the inflated card, not the parent. attachToParent set to true requires a
   * non-null parent.
   */
  @NonNull
  public static ItemWorkOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_work_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already holding this layout. Lookups search beneath rootView, so ids shared
   * with other layouts, such as background_view and duration_text_view, resolve only to views
   * inside this card.
   */
  @NonNull
  public static ItemWorkOrderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is updated before each lookup, so on a break it names the view that was absent, and no
    // later lookup runs.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btnWorkOrderAction;
      Button btnWorkOrderAction = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkOrderAction == null) {
        break missingId;
      }

      id = R.id.btnWorkOrderDone;
      Button btnWorkOrderDone = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkOrderDone == null) {
        break missingId;
      }

      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.imageHideOpenTime;
      ImageView imageHideOpenTime = ViewBindings.findChildViewById(rootView, id);
      if (imageHideOpenTime == null) {
        break missingId;
      }

      id = R.id.img_edit_ref;
      ImageView imgEditRef = ViewBindings.findChildViewById(rootView, id);
      if (imgEditRef == null) {
        break missingId;
      }

      id = R.id.layoutTimeTracking;
      RelativeLayout layoutTimeTracking = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimeTracking == null) {
        break missingId;
      }

      id = R.id.lot_layout;
      LinearLayout lotLayout = ViewBindings.findChildViewById(rootView, id);
      if (lotLayout == null) {
        break missingId;
      }

      id = R.id.lot_text_view;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.textViewTimeTracking;
      TextView textViewTimeTracking = ViewBindings.findChildViewById(rootView, id);
      if (textViewTimeTracking == null) {
        break missingId;
      }

      id = R.id.timeTrackingRecyclerView;
      RecyclerView timeTrackingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (timeTrackingRecyclerView == null) {
        break missingId;
      }

      id = R.id.work_center_text_view;
      TextView workCenterTextView = ViewBindings.findChildViewById(rootView, id);
      if (workCenterTextView == null) {
        break missingId;
      }

      id = R.id.work_order_text_view;
      TextView workOrderTextView = ViewBindings.findChildViewById(rootView, id);
      if (workOrderTextView == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, only after all fourteen
      // lookups have succeeded.
      return new ItemWorkOrderBinding((CardView) rootView, backgroundView, btnWorkOrderAction,
          btnWorkOrderDone, durationTextView, imageHideOpenTime, imgEditRef, layoutTimeTracking,
          lotLayout, lotTextView, stateTextView, textViewTimeTracking, timeTrackingRecyclerView,
          workCenterTextView, workOrderTextView);
    }
    // For example, if every view up to lot_layout is found but lot_text_view is not, id is
    // R.id.lot_text_view and its full resource name, in package:id/name form, ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
