/*
 * Binds the item_product_manufacturing_line layout to typed fields: a FrameLayout root holding two
 * LinearLayouts and four TextViews. inflate builds the tree and hands it to bind, which looks up
 * each child by ID in a fixed order. If all six are found, the private constructor stores them;
 * otherwise bind throws with the name of the first absent ID. No other state is kept, and getRoot
 * returns the same root the fields hang from.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductManufacturingLineBinding implements ViewBinding {
  /**
   * Unlike the card-based bindings, the root here is a FrameLayout, so bind's cast requires the
   * layout's top element to be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView reservedTextView;

  @NonNull
  public final LinearLayout toConsumeLayout;

  @NonNull
  public final TextView toConsumeTextView;

  @NonNull
  public final TextView toConsumeTitle;

  /**
   * Reached only from bind after every lookup returned a non-null view.
   */
  private ItemProductManufacturingLineBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView lotTextView,
      @NonNull TextView reservedTextView, @NonNull LinearLayout toConsumeLayout,
      @NonNull TextView toConsumeTextView, @NonNull TextView toConsumeTitle) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.lotTextView = lotTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.toConsumeTextView = toConsumeTextView;
    this.toConsumeTitle = toConsumeTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static ItemProductManufacturingLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductManufacturingLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach forced to false, the parent serves only to give the root suitable layout params;
    // adding the root to the parent happens below.
    View root = inflater.inflate(R.layout.item_product_manufacturing_line, parent, false);
    if (attachToParent) {
      // Executes only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductManufacturingLineBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each break skips the return and falls to the throw. For example, if lotTextView and
    // reservedTextView are found but to_consume_layout is not, id is R.id.to_consume_layout and
    // the last two lookups are skipped.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.lotTextView;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.reservedTextView;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.to_consume_layout;
      LinearLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeLayout == null) {
        break missingId;
      }

      id = R.id.toConsumeTextView;
      TextView toConsumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTextView == null) {
        break missingId;
      }

      id = R.id.toConsumeTitle;
      TextView toConsumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTitle == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a FrameLayout, even if all six children
      // were found.
      return new ItemProductManufacturingLineBinding((FrameLayout) rootView, backgroundView,
          lotTextView, reservedTextView, toConsumeLayout, toConsumeTextView, toConsumeTitle);
    }
    String missingId;
    // Runs only after a break, so the ID-to-name lookup is never made on success.
    missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
