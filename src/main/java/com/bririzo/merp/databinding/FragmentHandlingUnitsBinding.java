/*
 * Binds the handling-units layout: a LinearLayout root with two location scan buttons and move and
 * print buttons. Callers either inflate the layout or bind an existing view. bind resolves the
 * four children by id and throws if any of them is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;

public final class FragmentHandlingUnitsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonLocationView btnDestinationLocation;

  @NonNull
  public final ScanButtonLocationView btnSourceLocation;

  @NonNull
  public final Button moveBtn;

  @NonNull
  public final Button printBtn;

  /**
   * Private, so instances exist only after bind has found all four views.
   */
  private FragmentHandlingUnitsBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView btnDestinationLocation,
      @NonNull ScanButtonLocationView btnSourceLocation, @NonNull Button moveBtn,
      @NonNull Button printBtn) {
    this.rootView = rootView;
    this.btnDestinationLocation = btnDestinationLocation;
    this.btnSourceLocation = btnSourceLocation;
    this.moveBtn = moveBtn;
    this.printBtn = printBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHandlingUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHandlingUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the result is the layout root; if requested, attaching is done
    // by the addView call that follows, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_handling_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHandlingUnitsBinding bind(@NonNull View rootView) {
    // Keeps the id currently being looked up, so the exception can name whichever view was
    // missing.
    int id;
    missingId: {
      id = R.id.btn_destination_location;
      ScanButtonLocationView btnDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnDestinationLocation == null) {
        break missingId;
      }

      id = R.id.btn_source_location;
      ScanButtonLocationView btnSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceLocation == null) {
        break missingId;
      }

      id = R.id.move_btn;
      Button moveBtn = ViewBindings.findChildViewById(rootView, id);
      if (moveBtn == null) {
        break missingId;
      }

      id = R.id.print_btn;
      Button printBtn = ViewBindings.findChildViewById(rootView, id);
      if (printBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new FragmentHandlingUnitsBinding((LinearLayout) rootView, btnDestinationLocation,
          btnSourceLocation, moveBtn, printBtn);
    }
    // If btn_destination_location and btn_source_location are found but move_btn is not, id is
    // R.id.move_btn and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
