/*
 * Gives typed, direct references to the children of the item_manufacturing layout: a CardView root
 * holding two LinearLayouts and six TextViews. Both inflate overloads build the view tree and pass
 * it to bind, which can also be called alone on a root that already exists. bind resolves every
 * required child by ID, then either returns a filled binding or throws naming the first ID it
 * could not find. Apart from these references the binding keeps no state, and every reference
 * points into the tree that getRoot returns.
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

public final class ItemManufacturingBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; its CardView type relies on the cast in bind
   * succeeding.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView consumeTextView;

  @NonNull
  public final TextView consumedTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView reservedTextView;

  @NonNull
  public final LinearLayout toConsumeLayout;

  @NonNull
  public final TextView trackingLabelTextView;

  @NonNull
  public final TextView trackingTextView;

  /**
   * Private, so bind is the only way to create an instance, and bind reaches this only after every
   * lookup has succeeded.
   */
  private ItemManufacturingBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView consumeTextView,
      @NonNull TextView consumedTextView, @NonNull TextView productTextView,
      @NonNull TextView reservedTextView, @NonNull LinearLayout toConsumeLayout,
      @NonNull TextView trackingLabelTextView, @NonNull TextView trackingTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.consumeTextView = consumeTextView;
    this.consumedTextView = consumedTextView;
    this.productTextView = productTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.trackingLabelTextView = trackingLabelTextView;
    this.trackingTextView = trackingTextView;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers get the card without casting.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static ItemManufacturingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManufacturingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forcing attach to false lets the inflater create layout params
    // suited to that parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.item_manufacturing, parent, false);
    if (attachToParent) {
      // Runs only on request; with attachToParent true and a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManufacturingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any break skips the return and lands at the throw with id still holding the failed lookup.
    // For example, if background_view is found but consume_text_view is not, the message names
    // consume_text_view.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.consume_text_view;
      TextView consumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumeTextView == null) {
        break missingId;
      }

      id = R.id.consumed_text_view;
      TextView consumedTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumedTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.reserved_text_view;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.toConsumeLayout;
      LinearLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeLayout == null) {
        break missingId;
      }

      id = R.id.tracking_label_text_view;
      TextView trackingLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackingLabelTextView == null) {
        break missingId;
      }

      id = R.id.tracking_text_view;
      TextView trackingTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackingTextView == null) {
        break missingId;
      }

      // A root that is not a CardView fails here with ClassCastException, even after all eight
      // children were found.
      return new ItemManufacturingBinding((CardView) rootView, backgroundView, consumeTextView,
          consumedTextView, productTextView, reservedTextView, toConsumeLayout, trackingLabelTextView,
          trackingTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
