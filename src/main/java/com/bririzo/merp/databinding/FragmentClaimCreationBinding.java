/*
 * Gives typed access to seven views of the fragment_claim_creation layout under a RelativeLayout
 * root, including a ViewPager2 and TabLayout pair and the app's LoadingView. inflate creates the
 * hierarchy and passes its root to bind. bind finds each view by id in a fixed order and builds an
 * instance only when all seven are present; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentClaimCreationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnInvoice;

  @NonNull
  public final LinearLayout claimLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final RelativeLayout scanLayout;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Private so that instances come only from bind, with every view already checked for null.
   */
  private FragmentClaimCreationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnInvoice, @NonNull LinearLayout claimLayout,
      @NonNull LoadingView loadingView, @NonNull ViewPager2 pager, @NonNull ImageView scanButton,
      @NonNull RelativeLayout scanLayout, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.btnInvoice = btnInvoice;
    this.claimLayout = claimLayout;
    this.loadingView = loadingView;
    this.pager = pager;
    this.scanButton = scanButton;
    this.scanLayout = scanLayout;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClaimCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClaimCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root, then attaches it manually;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_claim_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClaimCreationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_invoice;
      Button btnInvoice = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoice == null) {
        break missingId;
      }

      id = R.id.claim_layout;
      LinearLayout claimLayout = ViewBindings.findChildViewById(rootView, id);
      if (claimLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // The generic lookup is cast to the declared type, so a view with id loading_view that is
      // not a LoadingView throws ClassCastException here rather than the missing-view exception.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_layout;
      RelativeLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast only after all seven lookups succeed.
      return new FragmentClaimCreationBinding((RelativeLayout) rootView, btnInvoice, claimLayout,
          loadingView, pager, scanButton, scanLayout, tabLayout);
    }
    // Reached only through a break, with id holding the first absent view. For example, a missing
    // pager means btn_invoice, claim_layout and loading_view were found, and the message names
    // pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
