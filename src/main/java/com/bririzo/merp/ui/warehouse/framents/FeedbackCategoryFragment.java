/*
 * Shows five feedback category entries and sends a click on any of them to one shared
 * View.OnClickListener. The listener comes from the constructor, or else from the parent fragment
 * or the host activity when either implements the interface.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;

public class FeedbackCategoryFragment extends Fragment {

    private View.OnClickListener mListener;

    /**
     * Used when the system recreates the fragment; onCreate then takes the listener from its host.
     */
    public FeedbackCategoryFragment() {
    }

    public FeedbackCategoryFragment(View.OnClickListener clickListener) {
        mListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener from the constructor wins; otherwise the parent fragment is checked before
        // the activity, and if neither implements the interface the listener stays null.
        if (mListener == null) {
            if (getParentFragment() instanceof View.OnClickListener) {
                mListener = (View.OnClickListener) getParentFragment();
            } else if (getActivity() instanceof View.OnClickListener) {
                mListener = (View.OnClickListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_category, container, false);

        view.findViewById(R.id.tv_feedback).setOnClickListener(mListener);
        view.findViewById(R.id.tv_activation).setOnClickListener(mListener);
        view.findViewById(R.id.tv_feature).setOnClickListener(mListener);
        view.findViewById(R.id.tv_support).setOnClickListener(mListener);
        view.findViewById(R.id.tv_bug).setOnClickListener(mListener);
        return view;
    }
}
