/*
 * Fragment base class with helpers that show or hide the soft keyboard through InputMethodManager.
 * Both helpers do nothing when the fragment has no activity.
 */
package com.bririzo.merp.ui.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class NewBaseFragment extends Fragment {

    public void openKeyBoard() {
        if(getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // This toggles rather than shows, so calling it while the keyboard is already open
                // can close it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public void hideKeyboard(View view) {
        if(getActivity() != null) {
            // A null view falls back to the focused view; with no focus there is no window token
            // to hide from.
            if (view == null) {
                view = getActivity().getCurrentFocus();
                if (view == null)
                    return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
