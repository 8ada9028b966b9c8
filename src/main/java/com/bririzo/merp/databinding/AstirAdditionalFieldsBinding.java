/*
 * Binds the astir_additional_fields layout, whose ConstraintLayout root is also exposed as
 * astirAdditionalFields. The root holds three TextViews and a LinearLayout. inflate builds the
 * layout and passes it to bind, and bind can also wrap a root that was inflated elsewhere. bind
 * finds the four children in a fixed order and either returns a binding with every field set or
 * throws, naming the first child not found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AstirAdditionalFieldsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout astirAdditionalFields;

  @NonNull
  public final TextView fieldBackOrders;

  @NonNull
  public final TextView fieldDrugSchedule;

  @NonNull
  public final TextView fieldRefrigerator;

  @NonNull
  public final LinearLayout refrigeratorContent;

  private AstirAdditionalFieldsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout astirAdditionalFields, @NonNull TextView fieldBackOrders,
      @NonNull TextView fieldDrugSchedule, @NonNull TextView fieldRefrigerator,
      @NonNull LinearLayout refrigeratorContent) {
    this.rootView = rootView;
    this.astirAdditionalFields = astirAdditionalFields;
    this.fieldBackOrders = fieldBackOrders;
    this.fieldDrugSchedule = fieldDrugSchedule;
    this.fieldRefrigerator = fieldRefrigerator;
    this.refrigeratorContent = refrigeratorContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AstirAdditionalFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AstirAdditionalFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that the ConstraintLayout root is returned. When
    // requested, the root is then added to the parent separately.
    View root = inflater.inflate(R.layout.astir_additional_fields, parent, false);
    if (attachToParent) {
      // parent must be non-null here, because addView is called on it without a check when
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AstirAdditionalFieldsBinding bind(@NonNull View rootView) {
    // Casting first means a root of the wrong type throws ClassCastException before any child is
    // searched. The resulting reference is the same object later stored as rootView.
    ConstraintLayout astirAdditionalFields = (ConstraintLayout) rootView;

    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // The search order is back orders, drug schedule, refrigerator, then refrigerator content. For
    // example, if both field_refrigerator and refrigerator_content were absent, the message would
    // name only field_refrigerator.
    missingId: {
      id = R.id.field_back_orders;
      TextView fieldBackOrders = ViewBindings.findChildViewById(rootView, id);
      if (fieldBackOrders == null) {
        break missingId;
      }

      id = R.id.field_drug_schedule;
      TextView fieldDrugSchedule = ViewBindings.findChildViewById(rootView, id);
      if (fieldDrugSchedule == null) {
        break missingId;
      }

      id = R.id.field_refrigerator;
      TextView fieldRefrigerator = ViewBindings.findChildViewById(rootView, id);
      if (fieldRefrigerator == null) {
        break missingId;
      }

      id = R.id.refrigerator_content;
      LinearLayout refrigeratorContent = ViewBindings.findChildViewById(rootView, id);
      if (refrigeratorContent == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views, so every field of the returned
      // binding is set.
      return new AstirAdditionalFieldsBinding((ConstraintLayout) rootView, astirAdditionalFields,
          fieldBackOrders, fieldDrugSchedule, fieldRefrigerator, refrigeratorContent);
    }
    // id still holds the view that failed, and getResourceName gives its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
