/*
 * Inflates or wraps the item_so_line_recycler_card layout, whose root is a CardView, and keeps a
 * final reference to each of its twelve named child views so callers read fields instead of
 * searching the tree. Both inflate overloads end in bind, and bind is the only caller of the
 * private constructor, so an instance exists only once every lookup has succeeded. bind checks the
 * children in a fixed order and stops at the first absent one, throwing an exception that names
 * that view's resource. The card itself is reached through getRoot.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemSoLineRecyclerCardBinding implements ViewBinding {
  /**
   * The root card itself, kept private and handed out through getRoot; unlike the public fields it
   * is not looked up by id but cast from the view given to bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView productNameTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final TextView subtotalTextView;

  @NonNull
  public final TextView taxesTextView;

  @NonNull
  public final TextView taxesTitle;

  @NonNull
  public final TextView unitPriceTextView;

  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final RelativeLayout viewForeground;

  /**
   * Private so that instances come only from bind, which passes views it has already checked for
   * null; the constructor itself stores them without checks.
   */
  private ItemSoLineRecyclerCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull ImageButton deleteButton,
      @NonNull ImageView deleteIcon, @NonNull View idSeparator,
      @NonNull TextView productNameTextView, @NonNull TextView qtyCountTextView,
      @NonNull TextView subtotalTextView, @NonNull TextView taxesTextView,
      @NonNull TextView taxesTitle, @NonNull TextView unitPriceTextView,
      @NonNull RelativeLayout viewBackground, @NonNull RelativeLayout viewForeground) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.deleteButton = deleteButton;
    this.deleteIcon = deleteIcon;
    this.idSeparator = idSeparator;
    this.productNameTextView = productNameTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.subtotalTextView = subtotalTextView;
    this.taxesTextView = taxesTextView;
    this.taxesTitle = taxesTitle;
    this.unitPriceTextView = unitPriceTextView;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  /**
   * Returns the exact CardView that bind received, typed more narrowly than the View the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout parameters from, so the root's
   * layout attributes are dropped and it is attached nowhere.
   */
  @NonNull
  public static ItemSoLineRecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so the root's layout attributes become parameters
   * for that parent. Attaching is then done by addView here, so bind receives the inflated card
   * rather than the parent. When attachToParent is true, parent must be non-null, because addView
   * is called on it.
   */
  @NonNull
  public static ItemSoLineRecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_so_line_recycler_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that already holds this layout, not only one from inflate. rootView must be a
   * CardView, or the final cast throws ClassCastException after every lookup has passed.
   */
  @NonNull
  public static ItemSoLineRecyclerCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step assigns id before its lookup, so a break leaves id naming the view that failed,
    // and no later view is searched once an earlier one is missing.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.product_name_text_view;
      TextView productNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (productNameTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.subtotal_text_view;
      TextView subtotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTextView == null) {
        break missingId;
      }

      id = R.id.taxes_text_view;
      TextView taxesTextView = ViewBindings.findChildViewById(rootView, id);
      if (taxesTextView == null) {
        break missingId;
      }

      id = R.id.taxes_title;
      TextView taxesTitle = ViewBindings.findChildViewById(rootView, id);
      if (taxesTitle == null) {
        break missingId;
      }

      id = R.id.unit_price_text_view;
      TextView unitPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitPriceTextView == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      RelativeLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      return new ItemSoLineRecyclerCardBinding((CardView) rootView, backgroundView, deleteButton,
          deleteIcon, idSeparator, productNameTextView, qtyCountTextView, subtotalTextView,
          taxesTextView, taxesTitle, unitPriceTextView, viewBackground, viewForeground);
    }
    // For example, if background_view is found but delete_button is not, id is R.id.delete_button
    // and the message ends with that entry's full resource name in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
