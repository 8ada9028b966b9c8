/*
 * Gives typed access to the eleven child views of the list_item_manufacturing card: nine
 * TextViews, two LinearLayout blocks and a plain separator View. Inflation goes through bind,
 * which looks each child up once in a fixed order. It returns a holder of final references, or
 * throws if any id is absent. Callers read the public fields directly, and getRoot hands back the
 * CardView to place in a list or parent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemManufacturingBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView actionCancel;

  @NonNull
  public final TextView actionProduce;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final LinearLayout buttonBlock;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView manufacturingNameTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView qtyCountTextView;

  /**
   * Declared as plain View, so whatever widget carries the separator id in the layout is accepted
   * without a type check.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView stateTextView;

  private ListItemManufacturingBinding(@NonNull CardView rootView,
      @NonNull TextView actionCancel, @NonNull TextView actionProduce,
      @NonNull LinearLayout backgroundView, @NonNull LinearLayout buttonBlock,
      @NonNull TextView dateTextView, @NonNull TextView manufacturingNameTextView,
      @NonNull TextView materialTextView, @NonNull TextView productTextView,
      @NonNull TextView qtyCountTextView, @NonNull View separator,
      @NonNull TextView stateTextView) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.actionProduce = actionProduce;
    this.backgroundView = backgroundView;
    this.buttonBlock = buttonBlock;
    this.dateTextView = dateTextView;
    this.manufacturingNameTextView = manufacturingNameTextView;
    this.materialTextView = materialTextView;
    this.productTextView = productTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.separator = separator;
    this.stateTextView = stateTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemManufacturingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemManufacturingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params, with attach fixed at false. Attaching is done by
    // addView afterwards, so attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_manufacturing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemManufacturingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.action_cancel;
      // The generic result is cast at this assignment. A view carrying action_cancel that is not a
      // TextView therefore fails here with ClassCastException rather than reaching the null check.
      TextView actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.action_produce;
      TextView actionProduce = ViewBindings.findChildViewById(rootView, id);
      if (actionProduce == null) {
        break missingId;
      }

      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.button_block;
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.manufacturing_name_text_view;
      TextView manufacturingNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (manufacturingNameTextView == null) {
        break missingId;
      }

      id = R.id.material_text_view;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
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

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      return new ListItemManufacturingBinding((CardView) rootView, actionCancel, actionProduce,
          backgroundView, buttonBlock, dateTextView, manufacturingNameTextView, materialTextView,
          productTextView, qtyCountTextView, separator, stateTextView);
    }
    // Only reached by a break, so id holds the lookup that failed. With the first nine views
    // present and separator absent, the message names the separator id as package:id/separator,
    // even if state_text_view is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
