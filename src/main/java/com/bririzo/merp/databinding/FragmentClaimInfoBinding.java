/*
 * Gives typed access to the fragment_claim_info layout: a button, a CardView and nine TextViews
 * under a LinearLayout root. Both inflate overloads produce the hierarchy and pass its root to
 * bind. bind resolves the eleven views by id in declaration order and hands them to the private
 * constructor. A view that cannot be found stops bind with a NullPointerException naming its id,
 * so bind returns no partly filled binding.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentClaimInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewProductReturn;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDocument;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvResponsible;

  @NonNull
  public final TextView tvStage;

  @NonNull
  public final TextView tvWarehouse;

  /**
   * Private because bind is its only caller, so every argument has already been checked for null.
   */
  private FragmentClaimInfoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNewProductReturn, @NonNull CardView cardView,
      @NonNull TextView tvAddress, @NonNull TextView tvDate, @NonNull TextView tvDocument,
      @NonNull TextView tvEmail, @NonNull TextView tvPartner, @NonNull TextView tvPhone,
      @NonNull TextView tvResponsible, @NonNull TextView tvStage, @NonNull TextView tvWarehouse) {
    this.rootView = rootView;
    this.btnNewProductReturn = btnNewProductReturn;
    this.cardView = cardView;
    this.tvAddress = tvAddress;
    this.tvDate = tvDate;
    this.tvDocument = tvDocument;
    this.tvEmail = tvEmail;
    this.tvPartner = tvPartner;
    this.tvPhone = tvPhone;
    this.tvResponsible = tvResponsible;
    this.tvStage = tvStage;
    this.tvWarehouse = tvWarehouse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClaimInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClaimInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root that bind expects, then attaches
    // it by hand; attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_claim_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClaimInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, and id is set before each one, so a break carries the id that
    // failed. For example, if tv_email and tv_phone are both missing, the exception names tv_email
    // because the search stops at the first null.
    missingId: {
      id = R.id.btn_new_product_return;
      Button btnNewProductReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnNewProductReturn == null) {
        break missingId;
      }

      id = R.id.cardView;
      // A view with this id that is not a CardView causes a ClassCastException at this assignment
      // instead of the missing-view exception, since the generic lookup is cast to the declared
      // type.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_document;
      TextView tvDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvDocument == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_responsible;
      TextView tvResponsible = ViewBindings.findChildViewById(rootView, id);
      if (tvResponsible == null) {
        break missingId;
      }

      id = R.id.tv_stage;
      TextView tvStage = ViewBindings.findChildViewById(rootView, id);
      if (tvStage == null) {
        break missingId;
      }

      id = R.id.tv_warehouse;
      TextView tvWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (tvWarehouse == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // eleven lookups have succeeded.
      return new FragmentClaimInfoBinding((LinearLayout) rootView, btnNewProductReturn, cardView,
          tvAddress, tvDate, tvDocument, tvEmail, tvPartner, tvPhone, tvResponsible, tvStage,
          tvWarehouse);
    }
    // getResourceName expands the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
