/*
 * Binds the banner_view layout, a FrameLayout holding a message TextView and a second TextView
 * used as the OK control. inflate builds the layout and calls bind. bind finds both children by id
 * or throws, naming the first that is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class BannerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bannerMessage;

  /**
   * Typed as TextView, so callers get only TextView methods on it, even though the id names a
   * button.
   */
  @NonNull
  public final TextView btnOk;

  private BannerViewBinding(@NonNull FrameLayout rootView, @NonNull TextView bannerMessage,
      @NonNull TextView btnOk) {
    this.rootView = rootView;
    this.bannerMessage = bannerMessage;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps LayoutInflater from attaching and returning the parent. The root is added
    // separately when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.banner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported.
    int id;
    // banner_message is searched first. If both children are absent, the error names only
    // banner_message.
    missingId: {
      id = R.id.banner_message;
      TextView bannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessage == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after both lookups pass, so a wrong root type yields
      // ClassCastException rather than the missing-view message.
      return new BannerViewBinding((FrameLayout) rootView, bannerMessage, btnOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
