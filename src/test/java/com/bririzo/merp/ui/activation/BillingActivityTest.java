/*
 * Opens the subscription screen with no purchase set up. It checks that the rows show exactly the
 * titles given by Config.License.productProvider, and that no row shows the assigned or available
 * token status in its price field.
 */
package com.bririzo.merp.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.billing.ProductSku;
import com.bririzo.merp.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void subscriptionScreenListsTheProductsAsNotBought() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // Both MeasureSpecs are 0, which means UNSPECIFIED; the fixed layout of 1000 by 2000 px
        // then binds the rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        Set<String> expected = new HashSet<>();
        for (ProductSku product : Config.License.productProvider.getProducts()) {
            expected.add(product.skuTitle);
        }
        Set<String> shown = new HashSet<>();
        String assigned = activity.getString(R.string.token_status_assigned);
        String available = activity.getString(R.string.token_status_available);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.sku_name)).getText().toString());
            String state = ((TextView) row.findViewById(R.id.sku_price)).getText().toString();
            // A row whose price text is one of the two token statuses would mean the product is
            // shown as bought or held.
            assertEquals(false, state.equals(assigned) || state.equals(available));
        }
        // Sets compare titles regardless of order, and only rows laid out within the 2000 px
        // height count, so a product beyond that height would make this fail.
        assertEquals(expected, shown);
    }
}
