/*
 * Shows the current server session as a read-only list of label and value rows for debugging. The
 * values are read once, when the activity is created, so later changes to the session are not
 * shown.
 */
package com.bririzo.merp.ui.debug;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.ui.about.adapters.ActionAdapterItem;
import com.bririzo.merp.ui.util.simpleadapter.SimpleAdapter;
import com.bririzo.merp.util.ErpPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug view of the current server session.
 */
public class SessionListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the session kept by the shared ErpService; the server URL comes from the stored
        // preferences instead.
        ErpSession session = ErpService.getInstance().getSession();
        List<ActionAdapterItem> items = new ArrayList<>();
        items.add(new ActionAdapterItem("Server", ErpPreference.getServerUrl(getActivity()), 0));
        items.add(new ActionAdapterItem("Database", session.getDb(), 0));
        items.add(new ActionAdapterItem("User", session.getNameUser(), 0));
        items.add(new ActionAdapterItem("Session", session.getSessionId(), 0));
        items.add(new ActionAdapterItem("Locale", session.getUserLocale(), 0));
        items.add(new ActionAdapterItem("Time zone", session.getStringTimeZone(), 0));
        // SimpleAdapter renders the six ActionAdapterItem rows in the order they were added.
        setListAdapter(new SimpleAdapter<>(getActivity(), items));
    }
}
