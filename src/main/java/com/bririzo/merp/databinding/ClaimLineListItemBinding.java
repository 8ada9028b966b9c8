/*
 * Turns the claim_line_list_item layout into a RelativeLayout root and nine typed child
 * references: a LinearLayout, three ImageButtons and five TextViews. inflate builds the views from
 * the layout resource and passes the root to bind. bind looks up each id in a fixed order and
 * stops at the first absent one. It then either returns a binding with every field set or throws a
 * NullPointerException naming that id. The constructor is private, so every instance comes through
 * bind.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Each public field refers to a view inside the root returned by getRoot, and is fixed for the
 * binding's lifetime.
 */
public final class ClaimLineListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProduct;

  @NonNull
  public final TextView tvQuantityValue;

  /**
   * Only bind calls this, after confirming each reference is non-null; the order of parameters
   * must match the order of arguments in bind's return statement.
   */
  private ClaimLineListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsPanel, @NonNull ImageButton deleteButton,
      @NonNull ImageButton ibMinus, @NonNull ImageButton ibPlus, @NonNull TextView tvAvailable,
      @NonNull TextView tvDescription, @NonNull TextView tvPrice, @NonNull TextView tvProduct,
      @NonNull TextView tvQuantityValue) {
    this.rootView = rootView;
    this.buttonsPanel = buttonsPanel;
    this.deleteButton = deleteButton;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.tvAvailable = tvAvailable;
    this.tvDescription = tvDescription;
    this.tvPrice = tvPrice;
    this.tvProduct = tvProduct;
    this.tvQuantityValue = tvQuantityValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClaimLineListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the caller to add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClaimLineListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; when attachToParent is true, the view is added
    // through addView below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.claim_line_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClaimLineListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each search, so after any break it holds the id that was searched
    // for and not found, and the code after the block reports exactly that one.
    missingId: {
      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.ib_minus;
      ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
      if (ibMinus == null) {
        break missingId;
      }

      id = R.id.ib_plus;
      ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
      if (ibPlus == null) {
        break missingId;
      }

      id = R.id.tv_available;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_product;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      id = R.id.tv_quantity_value;
      TextView tvQuantityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantityValue == null) {
        break missingId;
      }

      // Requires the layout's root to be a RelativeLayout; a different root type throws
      // ClassCastException despite all children being present.
      return new ClaimLineListItemBinding((RelativeLayout) rootView, buttonsPanel, deleteButton,
          ibMinus, ibPlus, tvAvailable, tvDescription, tvPrice, tvProduct, tvQuantityValue);
    }
    // If ib_minus is absent, the lookups for buttons_panel and delete_button have already
    // succeeded, the search stops, and the message ends with :id/ib_minus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
