/*
 * Binds list_item_info_group, whose LinearLayout root holds a single TextView with id group_title.
 * inflate creates the view and passes it to bind, which throws a NullPointerException naming
 * group_title if that child is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemInfoGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView groupTitle;

    private ListItemInfoGroupBinding(@NonNull LinearLayout rootView, @NonNull TextView groupTitle) {
        this.rootView = rootView;
        this.groupTitle = groupTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemInfoGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemInfoGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so that bind receives the row itself rather than parent.
        View root = inflater.inflate(R.layout.list_item_info_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemInfoGroupBinding bind(@NonNull View rootView) {
        // id is set before the lookup so the error path below can turn it into a resource name.
        // With only one child, id is always R.id.group_title when the break is taken.
        int id;
        missingId: {
            id = R.id.group_title;
            TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
            if (groupTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other class fails this cast.
            return new ListItemInfoGroupBinding((LinearLayout) rootView, groupTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
