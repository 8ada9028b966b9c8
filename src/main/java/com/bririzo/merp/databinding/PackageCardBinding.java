/*
 * Binds the package_card layout, a CardView root holding a CheckBox and a TextView, to typed
 * fields. inflate builds the tree and hands its root to bind. bind finds both views by id under
 * the root and throws a NullPointerException naming the first missing one.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackageCardBinding implements ViewBinding {
    @NonNull
    public final CheckBox idDone;

    @NonNull
    public final TextView idPackageName;

    private PackageCardBinding(@NonNull CardView rootView, @NonNull CheckBox idDone,
            @NonNull TextView idPackageName) {
        this.rootView = rootView;
        this.idDone = idDone;
        this.idPackageName = idPackageName;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    private final CardView rootView;

    @NonNull
    public static PackageCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates unattached and adds the root afterward when asked, so parent must be non-null if
     * attachToParent is true.
     */
    @NonNull
    public static PackageCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.package_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a CardView; the cast runs only after both lookups succeed.
     */
    @NonNull
    public static PackageCardBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with id holding that view's id.
        int id;
        missingId: {
            id = R.id.id_done;
            CheckBox idDone = ViewBindings.findChildViewById(rootView, id);
            if (idDone == null) {
                break missingId;
            }

            id = R.id.id_package_name;
            TextView idPackageName = ViewBindings.findChildViewById(rootView, id);
            if (idPackageName == null) {
                break missingId;
            }

            return new PackageCardBinding((CardView) rootView, idDone, idPackageName);
        }
        // If id_done is absent, id still holds its value, so the message names id_done even when
        // id_package_name is also missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
