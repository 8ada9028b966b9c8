/*
 * Holds typed references to the views of the item_colli_details layout: a CardView root containing
 * a delete button, an edit image, a row layout and text views for colli, length, width, height and
 * weight. A binding can be created in two ways. The inflate methods build the layout and pass its
 * root to bind, or a caller can pass an already inflated root to bind directly. Either way, bind
 * looks up every child by id before building the object, and each field is set only once in the
 * private constructor.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemColliDetailsBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot, which returns it typed as CardView rather
   * than plain View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final LinearLayout colliRow;

  @NonNull
  public final TextView colliText;

  @NonNull
  public final TextView heightText;

  @NonNull
  public final ImageView imageEdit;

  @NonNull
  public final TextView lengthText;

  @NonNull
  public final TextView weightText;

  @NonNull
  public final TextView widthText;

  /**
   * Private, so every instance comes from bind after all eight lookups have succeeded; it does no
   * checks of its own.
   */
  private ItemColliDetailsBinding(@NonNull CardView rootView, @NonNull Button btnDelete,
      @NonNull LinearLayout colliRow, @NonNull TextView colliText, @NonNull TextView heightText,
      @NonNull ImageView imageEdit, @NonNull TextView lengthText, @NonNull TextView weightText,
      @NonNull TextView widthText) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.colliRow = colliRow;
    this.colliText = colliText;
    this.heightText = heightText;
    this.imageEdit = imageEdit;
    this.lengthText = lengthText;
    this.weightText = weightText;
    this.widthText = widthText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColliDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColliDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching there would make inflate return
    // the parent instead of the card root that bind needs; parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_colli_details, parent, false);
    // Asking to attach with a null parent throws a NullPointerException here, so a parent is
    // required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColliDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.btn_delete;
      // Lookups run in field order. If both colli_text and width_text were absent, colli_text
      // fails first and is the id reported.
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.colli_row;
      LinearLayout colliRow = ViewBindings.findChildViewById(rootView, id);
      if (colliRow == null) {
        break missingId;
      }

      id = R.id.colli_text;
      TextView colliText = ViewBindings.findChildViewById(rootView, id);
      if (colliText == null) {
        break missingId;
      }

      id = R.id.height_text;
      TextView heightText = ViewBindings.findChildViewById(rootView, id);
      if (heightText == null) {
        break missingId;
      }

      id = R.id.image_edit;
      ImageView imageEdit = ViewBindings.findChildViewById(rootView, id);
      if (imageEdit == null) {
        break missingId;
      }

      id = R.id.length_text;
      TextView lengthText = ViewBindings.findChildViewById(rootView, id);
      if (lengthText == null) {
        break missingId;
      }

      id = R.id.weight_text;
      TextView weightText = ViewBindings.findChildViewById(rootView, id);
      if (weightText == null) {
        break missingId;
      }

      id = R.id.width_text;
      TextView widthText = ViewBindings.findChildViewById(rootView, id);
      if (widthText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CardView, for example when bind is handed
      // another layout's root.
      return new ItemColliDetailsBinding((CardView) rootView, btnDelete, colliRow, colliText,
          heightText, imageEdit, lengthText, weightText, widthText);
    }
    // Reached only through a break. getResourceName turns the int id into a full name such as
    // com.bririzo.merp:id/btn_delete for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
