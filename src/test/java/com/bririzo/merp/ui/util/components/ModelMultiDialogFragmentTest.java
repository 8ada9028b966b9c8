package com.bririzo.merp.ui.util.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.StandInSession;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.ModeMultiPickerRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class ModelMultiDialogFragmentTest {

    private OdooServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = OdooServer.start();
        StandInSession.signIn(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names the picker lists, each once. */
    private static List<String> listed(RecyclerView list) {
        // Reads the names from the adapter's items rather than from the drawn rows, so rows that
        // are not drawn still count.
        ModeMultiPickerRecyclerAdapter adapter = (ModeMultiPickerRecyclerAdapter) list.getAdapter();
        return Stream.of(adapter.getAllItems()).map(ErpIdPair::getValue).toList();
    }

    @Test
    public void listsTheRecordsTheTypedTextFindsAndReturnsTheCheckedOnes() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance("stock.location", "Locations");
        List<List<ErpIdPair>> picked = new ArrayList<>();
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair erpIdPair) {
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> child) {
                picked.add(child);
            }
        });
        // Only locations whose usage is internal are to be listed.
        dialog.setDomain(new Object[]{OEDomain.eq("usage", "internal")});
        ErpIdPair output = new ErpIdPair(new ErpId(12L), "WH/Output");
        // WH/Output, key 12, starts checked, so it must be listed first and returned even after a
        // search hides it.
        dialog.setSelectedData(Collections.singletonList(output));
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // The rows come from the server asynchronously; four records are expected before any
        // search is made.
        StandInSession.waitFor(() -> listed(list).size() == 4);
        // The checked record first, then the other internal locations
        assertEquals("WH/Output", listed(list).get(0));
        assertTrue(listed(list).contains("WH/Stock/Shelf 1"));

        SearchView search = (SearchView) ((Toolbar) root.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // false leaves the query unsubmitted, as if it were still being typed.
        search.setQuery("shelf", false);
        // The picker waits for the typing to pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        StandInSession.waitFor(() -> listed(list).size() == 2);
        assertEquals(Arrays.asList("WH/Stock/Shelf 1", "WH/Stock/Shelf 2"), listed(list));

        // Check Shelf 2 on its row (the rows are "All", Shelf 1, Shelf 2)
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Applying hands the checked records to pickedMultiple.
        root.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The listener is called exactly once.
        assertEquals(1, picked.size());
        // The checked record that the search no longer lists stays picked
        assertEquals(Arrays.asList("WH/Output", "WH/Stock/Shelf 2"),
                Stream.of(picked.get(0)).map(ErpIdPair::getValue).toList());
        assertEquals(11L, picked.get(0).get(1).getKey().longValue());
    }
}
