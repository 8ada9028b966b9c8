/*
 * Shows one list row per stock picking zone except ALL, titled with the zone's string resource,
 * and a tap on a row opens WarehouseSettingsActivity for that zone.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.widget.ListView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.adapters.HeaderAdapter;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the warehouse zones; a zone opens its own settings screen.
 */
public class SettingsZoneActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_zone);
        setTitle(R.string.action_settings);

        // Zones are listed in the enum's declaration order, and ALL gets no row.
        List<Header> headers = new ArrayList<>();
        for (StockPickingZone zone : StockPickingZone.values()) {
            if (zone != StockPickingZone.ALL) {
                headers.add(new Header(getString(zone.getStringResource()), zone));
            }
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new HeaderAdapter(this, headers, R.layout.preference_header_item));
        // position is used directly as an index into headers, which works because the adapter was
        // given this same list.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(WarehouseSettingsActivity.newInstance(this, headers.get(position).zone)));
    }

    /**
     * One row of the list: the zone and the title it is shown with.
     */
    public static class Header {
        /**
         * The text the row shows, already resolved from the zone's string resource.
         */
        public final String title;
        public final StockPickingZone zone;

        public Header(String title, StockPickingZone zone) {
            this.title = title;
            this.zone = zone;
        }
    }
}
