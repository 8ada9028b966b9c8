/*
 * Exercises the returns screens end to end through JobTest's helpers. ListActivity with
 * ListType.RETURNS lists the claims, a tapped row opens ClaimCreationActivity on that claim, and
 * the create button opens a blank one. The single test runs as one sequence, so later steps rest
 * on earlier ones: the claim made from the invoice becomes RMA/00003, and the invoice line added
 * midway changes what its returns draft. Results pass between activities by hand through
 * receiveResult, and details and returned find tabs and return rows by the text they show.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.util.ListType;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Returns, which no home entry offers (its tile and drawer item stay hidden), opened with the
 * intent the tile would send: the open claims are listed and searched, and one is opened with its
 * details and product returns; one made from a picked invoice shows the invoice and its customer,
 * and its returns are drafted from the invoice's products, trimmed and saved as claim lines; drafted
 * again, they hold only what is left of the invoice.
 */
public class ReturnsJobTest extends JobTest {

    @Test
    public void listsSearchesAndOpensTheOpenClaims() {
        signIn();
        // The list loads asynchronously, so the test waits for the first claim's name before
        // checking that the empty-list message is absent.
        ListActivity list = start(ListActivity.class, ListActivity.newInstance(app, ListType.RETURNS));
        View screen = list.getWindow().getDecorView();
        idleUntil(() -> shows(screen, "RMA/00001"));
        assertFalse(shows(screen, list.getString(R.string.empty_list_message_for_claim)));
        // a claim's row shows no ⋮ or Updated rows that nothing fills
        View claimRow = row(list.findViewById(R.id.list), "RMA/00001");
        // Each id must exist in the row's layout; otherwise findViewById returns null and the test
        // throws instead of failing an assertion.
        for (int unfilled : new int[]{R.id.menu_button, R.id.update_date_title, R.id.updated_by_title}) assertFalse(claimRow.findViewById(unfilled).isShown());
        // a settled claim is not among the open ones
        assertFalse(shows(screen, "RMA/00002"));
        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // setIconified(false) expands the search view, so the setQuery calls with submit false act
        // as typed text.
        search.setIconified(false);
        // a search that finds nothing empties the list
        search.setQuery("RMA/00009", false);
        idleUntil(() -> !shows(screen, "RMA/00001"));
        // "Deco" is not part of "RMA/00001", so this match comes from another field of the claim.
        search.setQuery("Deco", false);
        idleUntil(() -> shows(screen, "RMA/00001"));
        row(list.findViewById(R.id.list), "RMA/00001").performClick();
        // The row's click only records the started intent; nextStarted takes it and start builds
        // the claim activity from it.
        ClaimCreationActivity claim = start(ClaimCreationActivity.class, nextStarted(ClaimCreationActivity.class));
        View details = claim.getWindow().getDecorView();
        idleUntil(() -> shows(details, "Awaiting Product Return") && shows(details, "deco.addict@example.com"));
        // The claim's product returns appear only after this button is tapped.
        tap(claim.findViewById(R.id.btn_new_product_return));
        idleUntil(() -> shows(details, "Broken armrest"));
        assertEquals("RMA/00001", String.valueOf(claim.getTitle()));

        // a claim made from a picked invoice is named after it and made for its customer
        tap(list.findViewById(R.id.create_fab));
        Intent opened = nextStarted(ClaimCreationActivity.class);
        ClaimCreationActivity created = start(ClaimCreationActivity.class, opened);
        tap(created.findViewById(R.id.btn_invoice));
        // The invoice picker is a DialogFragment added under the tag "Dialog". Its rows load after
        // it shows, hence the wait on the invoice name.
        DialogFragment picker = (DialogFragment) created.getSupportFragmentManager().findFragmentByTag("Dialog");
        idleUntil(() -> shows(picker.getDialog().getWindow().getDecorView(), "INV/2024/00001"));
        tap(row(picker.getDialog().findViewById(R.id.list), "INV/2024/00001"));
        View made = created.getWindow().getDecorView();
        idleUntil(() -> shows(made, "Deco Addict") && shows(made, "INV/2024/00001"));
        assertEquals("RMA/00003", String.valueOf(created.getTitle()));
        // Replays returning from the created claim, using the intent that opened it, after which
        // the list shows RMA/00003 with its customer and invoice.
        shadowOf(list).receiveResult(opened, shadowOf(created).getResultCode(), null);
        idleUntil(() -> shows(screen, "RMA/00003"));
        View row = row(list.findViewById(R.id.list), "RMA/00003");
        assertTrue(shows(row, "Deco Addict") && shows(row, "INV/2024/00001"));

        // its returns: the invoice's 3 chairs (on two lines) drafted as one line and 1 desk, 1 chair kept, the desk dropped, saved
        server.call("account.move.line", "create", Map.of("move_id", 1, "name", "Office Chair, black", "product_id", 1, "quantity", 1, "price_unit", 120));
        // The loading view is a sibling of claim_layout under the same parent, so it is looked up
        // from there. Waiting for it to stop keeps the tap from landing mid-load.
        LoadingView loading = ((View) created.findViewById(R.id.claim_layout).getParent()).findViewById(R.id.loading_view);
        idleUntil(() -> !loading.isLoading());
        tap(created.findViewById(R.id.btn_new_product_return));
        idleUntil(() -> returned(made, "Desk Combination") != null && find(returned(made, "Office Chair"), "3") != null);
        // Two taps on minus take the chair row from 3 to 1: 3 − 1 − 1 = 1.
        tap(returned(made, "Office Chair").findViewById(R.id.ib_minus));
        tap(returned(made, "Office Chair").findViewById(R.id.ib_minus));
        idleUntil(() -> find(returned(made, "Office Chair"), "1") != null);
        tap(returned(made, "Desk Combination").findViewById(R.id.delete_button));
        idleUntil(() -> returned(made, "Desk Combination") == null);
        tap(created.findViewById(R.id.btn_save));
        // the saved line is listed as the server holds it, no longer deletable
        idleUntil(() -> !loading.isLoading() && returned(made, "Office Chair") != null
                && !returned(made, "Office Chair").findViewById(R.id.delete_button).isShown());
        // Only claim 3's lines are kept. A single line means the deleted desk was not saved, and
        // its unit_sale_price matches the 120 price_unit of the chair line created above.
        List<Map<String, Object>> saved = server.records("claim.line").stream()
                .filter(l -> Integer.valueOf(3).equals(l.get("claim_id"))).collect(Collectors.toList());
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).get("product_id"));
        assertEquals(1.0, saved.get(0).get("product_returned_quantity"));
        assertEquals(120.0, saved.get(0).get("unit_sale_price"));
        assertEquals(1, ((RecyclerView) created.findViewById(R.id.list)).getChildCount());
        assertTrue(find(returned(made, "Office Chair"), "1") != null);

        // a second return drafts only what is left of the invoice: the other 2 chairs and the desk; then nothing
        details(created);
        tap(created.findViewById(R.id.btn_new_product_return));
        idleUntil(() -> !loading.isLoading() && returned(made, "Desk Combination") != null);
        tap(created.findViewById(R.id.btn_save));
        // The list ends with 3 rows: the chair line saved earlier plus the newly saved chair and
        // desk lines.
        idleUntil(() -> !loading.isLoading() && ((RecyclerView) created.findViewById(R.id.list)).getAdapter().getItemCount() == 3
                && !returned(made, "Desk Combination").findViewById(R.id.delete_button).isShown());
        // Summing the returned quantity per product over claim 3 gives chairs 1 + 2 = 3 and desk
        // 1, which is the whole invoice.
        Map<Object, Double> claimed = server.records("claim.line").stream().filter(l -> Integer.valueOf(3).equals(l.get("claim_id")))
                .collect(Collectors.groupingBy(l -> l.get("product_id"), Collectors.summingDouble(l -> (Double) l.get("product_returned_quantity"))));
        assertEquals(Map.of(1, 3.0, 2, 1.0), claimed);
        // outside edit mode the saved lines' quantities stay as saved: the 2 chairs can't be lowered
        RecyclerView lines = created.findViewById(R.id.list);
        for (int i = 0; i < lines.getChildCount(); i++) assertFalse(lines.getChildAt(i).findViewById(R.id.ib_minus).isEnabled());
        details(created);
        // With all of the invoice already claimed, a third draft adds no row, so the count stays
        // at 3.
        tap(created.findViewById(R.id.btn_new_product_return));
        idleUntil(() -> !loading.isLoading());
        assertEquals(3, ((RecyclerView) created.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** Turns the claim to its Details tab. */
    private static void details(ClaimCreationActivity claim) {
        // Finds the tab's title text and taps its parent view, which takes the tap. It then waits
        // until the new-return button is shown, which happens once the Details tab is in front.
        tap((View) find(claim.getWindow().getDecorView(), claim.getString(R.string.title_details)).getParent());
        idleUntil(() -> claim.findViewById(R.id.btn_new_product_return) != null && claim.findViewById(R.id.btn_new_product_return).isShown());
    }

    /** The shown row of the claim's returns that lists the product, or null. */
    private static View returned(View screen, String product) {
        // Takes the parent of the view showing the product name as the row, so the name view must
        // be a direct child of the row layout. Gives null when find finds no such text, which
        // callers use to see that a row was removed.
        View name = find(screen, product);
        return name == null ? null : (View) name.getParent();
    }
}
