/*
 * Runs a cluster picking job. The create screen takes a box location and then a delivery by scan,
 * refuses the box a second time, and starts processing. Each line is picked on its own screen by
 * scanning the shelf and then the product once per unit. The test then waits for the server to
 * mark the cluster done and checks the quantities in the box.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bririzo.merp.R;

import org.junit.Test;

/**
 * Cluster picking from the home grid: a cluster made of a box (the Output location) and the
 * delivery WH/OUT/00001 to be picked into it, started at once and picked line by line: the goods
 * are in the box and the cluster and its delivery are done.
 */
public class ClusterPickingJobTest extends PickingJobTest {

    @Test
    public void clusterOfABoxAndADeliveryIsPickedIntoTheBox() {
        signIn("15.0");
        Activity list = tile(R.string.title_cluster_picking_main_menu);
        waitFor(list, "BATCH/00001");
        list.findViewById(R.id.create_fab).performClick();
        Activity create = next(list);
        scan(create, "WH-OUTPUT");
        scan(create, "WH/OUT/00001");
        // a box already in the cluster is refused
        scan(create, "WH-OUTPUT");
        toast("Location Output is already added");
        tap(create.findViewById(R.id.startProcessWave));
        // Starting the cluster opens one screen, and that screen opens the lines screen.
        Activity lines = next(next(create));
        // Each row gives the shelf, the product barcode and the unit count for one line.
        String[][] picks = {{"WH-SHELF-1", "601647855631", "3"}, {"WH-SHELF-2", "601647855640", "2"}};
        for (String[] pick : picks) {
            Activity line = next(lines);
            waitFor(line, "Apply quantity");
            scan(line, pick[0]);
            for (int unit = 0; unit < Integer.parseInt(pick[2]); unit++) {
                scan(line, pick[1]);
            }
            tap(line, "Apply quantity");
            // Returning from the line screen lets the lines screen open the next line.
            back(lines, line);
        }
        idleUntil(() -> "done".equals(server.record("stock.picking.batch", 2).get("state")));
        assertEquals("done", server.record("stock.picking", 2).get("state"));
        // Location 12 now holds 3 of product 1 and 2 of product 2, the counts picked on the two
        // lines.
        assertEquals(3.0, records("stock.quant", "location_id", 12, "product_id", 1).get(0).get("quantity"));
        assertEquals(2.0, records("stock.quant", "location_id", 12, "product_id", 2).get(0).get("quantity"));
    }
}
