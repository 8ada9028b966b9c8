/*
 * Binds the manufacturing-produce layout, exposing its root LinearLayout and eleven views through
 * final fields. Both inflate methods inflate the layout without attaching it, optionally add it to
 * the parent, and then call bind. bind searches below the root for each of the eleven ids in field
 * order and returns a binding only when all are present. Otherwise it throws a
 * NullPointerException that carries the resource name of the first missing view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentManufacturingProduceBinding implements ViewBinding {
  /**
   * The root is typed LinearLayout so getRoot can return it without a cast; it is distinct from
   * mainLayout, which is found below it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddLot;

  @NonNull
  public final Button btnProduce;

  @NonNull
  public final LinearLayout buttonBlock;

  @NonNull
  public final LinearLayout layoutLotSerial;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView qtyTextView;

  @NonNull
  public final TextView textViewLotTitle;

  @NonNull
  public final TextView textViewQtyTitle;

  /**
   * Private constructor; bind calls it only after all eleven lookups have succeeded, so every
   * public field is non-null.
   */
  private FragmentManufacturingProduceBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddLot, @NonNull Button btnProduce, @NonNull LinearLayout buttonBlock,
      @NonNull LinearLayout layoutLotSerial, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull TextView lotTextView,
      @NonNull LinearLayout mainLayout, @NonNull TextView qtyTextView,
      @NonNull TextView textViewLotTitle, @NonNull TextView textViewQtyTitle) {
    this.rootView = rootView;
    this.btnAddLot = btnAddLot;
    this.btnProduce = btnProduce;
    this.buttonBlock = buttonBlock;
    this.layoutLotSerial = layoutLotSerial;
    this.list = list;
    this.loadingView = loadingView;
    this.lotTextView = lotTextView;
    this.mainLayout = mainLayout;
    this.qtyTextView = qtyTextView;
    this.textViewLotTitle = textViewLotTitle;
    this.textViewQtyTitle = textViewQtyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManufacturingProduceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManufacturingProduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned View equal to the layout root, which
    // bind needs; the manual addView below performs any attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_manufacturing_produce, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManufacturingProduceBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and reports its resource name.
    int id;
    // When any lookup fails, control leaves the block with id naming that view. For example, a
    // missing btnProduce leaves id equal to R.id.btnProduce, and button_block onward is never
    // searched.
    missingId: {
      id = R.id.btnAddLot;
      // Each lookup result is cast to its declared local type, so a view of a different class
      // under this id throws ClassCastException rather than returning null.
      Button btnAddLot = ViewBindings.findChildViewById(rootView, id);
      if (btnAddLot == null) {
        break missingId;
      }

      id = R.id.btnProduce;
      Button btnProduce = ViewBindings.findChildViewById(rootView, id);
      if (btnProduce == null) {
        break missingId;
      }

      id = R.id.button_block;
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      id = R.id.layoutLotSerial;
      LinearLayout layoutLotSerial = ViewBindings.findChildViewById(rootView, id);
      if (layoutLotSerial == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lot_text_view;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      // Unlike the root, main_layout is looked up among the descendants; findChildViewById never
      // matches the root itself, so this must be a view below the root.
      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.qty_text_view;
      TextView qtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyTextView == null) {
        break missingId;
      }

      id = R.id.text_view_lot_title;
      TextView textViewLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewLotTitle == null) {
        break missingId;
      }

      id = R.id.text_view_qty_title;
      TextView textViewQtyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewQtyTitle == null) {
        break missingId;
      }

      // Casting fails with ClassCastException unless the inflated root is a LinearLayout.
      return new FragmentManufacturingProduceBinding((LinearLayout) rootView, btnAddLot, btnProduce,
          buttonBlock, layoutLotSerial, list, loadingView, lotTextView, mainLayout, qtyTextView,
          textViewLotTitle, textViewQtyTitle);
    }
    // getResourceName converts the numeric id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
