/*
 * Gives typed access to the views of the list_item_loading layout: a reload button, two
 * LinearLayout sections and a circular progress bar. Both inflate overloads end in bind, which
 * also serves views inflated elsewhere. bind resolves each child once, in a fixed order, and
 * either builds the holder or throws naming the first id it could not find. The instance holds
 * only final references fixed at construction.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class ListItemLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final LinearLayout reload;

  private ListItemLoadingBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReload,
      @NonNull LinearLayout loading, @NonNull CircularProgressBar progressBar,
      @NonNull LinearLayout reload) {
    this.rootView = rootView;
    this.btnReload = btnReload;
    this.loading = loading;
    this.progressBar = progressBar;
    this.reload = reload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so parent only supplies layout params. Attaching is done
    // afterwards by addView, and a null parent with attachToParent true throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_reload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reload;
      LinearLayout reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      return new ListItemLoadingBinding((RelativeLayout) rootView, btnReload, loading, progressBar,
          reload);
    }
    // Reached only through a break, with id still holding the failed lookup. If btn_reload and
    // loading exist but progress_bar does not, the message names the progress_bar id in the form
    // package:id/progress_bar, even if reload is missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
