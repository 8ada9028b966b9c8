/*
 * Keeps typed references to the views of the fragment_so_lines layout so callers can reach them
 * without repeated lookups. Both inflate methods end in bind, and bind can also be called on a
 * view tree that already exists. bind finds each required child by resource id in a fixed order.
 * It either builds the holder or throws, naming the first id it could not find. The root must be a
 * RelativeLayout, and it is stored both as the getRoot value and as mainLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentSoLinesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chooseCustomerTextView;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView lotsRecyclerView;

  /**
   * This field is not looked up by id: bind fills it with the root view itself, so it is the same
   * object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Button manualProductInput;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final Button scanSerialButton;

  @NonNull
  public final RelativeLayout startLayout;

  private FragmentSoLinesBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView chooseCustomerTextView, @NonNull LinearLayout layout1,
      @NonNull LoadingView loadingView, @NonNull RecyclerView lotsRecyclerView,
      @NonNull RelativeLayout mainLayout, @NonNull Button manualProductInput,
      @NonNull ImageView scanButton, @NonNull Button scanSerialButton,
      @NonNull RelativeLayout startLayout) {
    this.rootView = rootView;
    this.chooseCustomerTextView = chooseCustomerTextView;
    this.layout1 = layout1;
    this.loadingView = loadingView;
    this.lotsRecyclerView = lotsRecyclerView;
    this.mainLayout = mainLayout;
    this.manualProductInput = manualProductInput;
    this.scanButton = scanButton;
    this.scanSerialButton = scanSerialButton;
    this.startLayout = startLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent but false, so the root takes the parent's layout parameters
    // without being added. The add happens below, and attachToParent true needs a non-null parent
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_so_lines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoLinesBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one breaks out and is reported.
    int id;
    // Each step sets id before its lookup, so after a break the variable still holds the view that
    // was not found. The label and the later String local share a name, which Java allows.
    missingId: {
      id = R.id.choose_customer_text_view;
      // The generic result is cast to the declared type at this assignment. A view with this id
      // but of another class throws ClassCastException instead of the missing-view message.
      TextView chooseCustomerTextView = ViewBindings.findChildViewById(rootView, id);
      if (chooseCustomerTextView == null) {
        break missingId;
      }

      id = R.id.layout1;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lots_recycler_view;
      RecyclerView lotsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (lotsRecyclerView == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a RelativeLayout throws here, even
      // if later ids are also missing.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.manual_product_input;
      Button manualProductInput = ViewBindings.findChildViewById(rootView, id);
      if (manualProductInput == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_serial_button;
      Button scanSerialButton = ViewBindings.findChildViewById(rootView, id);
      if (scanSerialButton == null) {
        break missingId;
      }

      id = R.id.start_layout;
      RelativeLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      return new FragmentSoLinesBinding((RelativeLayout) rootView, chooseCustomerTextView, layout1,
          loadingView, lotsRecyclerView, mainLayout, manualProductInput, scanButton,
          scanSerialButton, startLayout);
    }
    // Example: if choose_customer_text_view is found but layout1 is not, id still holds
    // R.id.layout1 here, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
