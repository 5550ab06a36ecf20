/*
 * Exercises three detail adapters on a RoboActivity, whose RoboGuice injector supplies
 * LocationAdapter: DealerDetailAdapter, whose rows depend on which dealer fields are set,
 * OutboardDetailAdapter's warranty rows, and LocationAdapter's dealer search rows. A full dealer
 * comes from the replacement server's data file through Dealer.from; dealers with few fields are
 * built by hand to show rows dropping out.
 */
package com.dalratix.mobile.outboards.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailAdaptersTest {
    private final Activity activity = Robolectric.setupActivity(RoboActivity.class);
    private final FrameLayout parent = new FrameLayout(activity);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Harbor Point Marine of the replacement server's data file, through the app's parser. */
    private static Dealer stubDealer() throws Exception {
        String file = new String(Files.readAllBytes(Paths.get("stubs/data/dealers.json")), StandardCharsets.UTF_8);
        return Dealer.from(new JSONArray(file.substring(file.indexOf("*/") + 2)).getJSONObject(0));
    }

    private static Outboard outboard(String nickname, String breakInId) {
        Outboard outboard = new Outboard();
        outboard.setNickname(nickname);
        outboard.setBoat(new Boat());
        outboard.getBoat().setBreakInId(breakInId);
        return outboard;
    }

    @Test
    public void dealerDetailsSkipRowsWithoutDataButAlwaysShowTheAddress() throws Exception {
        DealerDetailAdapter adapter = new DealerDetailAdapter(activity);
        Dealer stub = stubDealer();
        adapter.setDealer(stub);
        // Row 0 is the phone and row 3 the address: street, then city, state and postal code, then
        // latitude and longitude.
        assertEquals(7, adapter.getCount());
        assertEquals("(313) 555-0101", text(adapter.getView(0, null, parent), R.id.row_details));
        assertEquals("100 Riverfront Dr\nDetroit, MI 48226\n42.3314, -83.0458", text(adapter.getView(3, null, parent), R.id.row_details));
        // The address row is rebuilt from the dealer on each getView, so the new postal code shows
        // without another setDealer, and four digits pass through uncut.
        stub.setPostal("4822"); // shorter than five
        assertEquals("100 Riverfront Dr\nDetroit, MI 4822\n42.3314, -83.0458", text(adapter.getView(3, null, parent), R.id.row_details));
        // Row 5 lists the dealer's services, one per line, each after a dash.
        assertEquals("- Outboards\n- Parts and Accessories\n- Boats", text(adapter.getView(5, null, parent), R.id.row_details));

        Dealer partial = new Dealer(1, "Dock");
        partial.setPhone("3135550101");
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("email", "Dock@Example.com");
        partial.setMeta(meta);
        adapter.setDealer(partial);
        // Only phone, email and the address remain; getItemId returns the kind of row, not its
        // position, so the ids skip 1.
        assertEquals(3, adapter.getCount());
        assertEquals(Arrays.asList(0L, 2L, 3L), Arrays.asList(adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)));
        // The email is shown lower-cased.
        assertEquals("dock@example.com", text(adapter.getView(1, null, parent), R.id.row_details));

        adapter.setDealer(new Dealer(2, "Bare"));
        // With no other data the address row is still shown, as the only row; its label is read
        // from row_lbl.
        assertEquals(1, adapter.getCount());
        assertEquals("Address", text(adapter.getView(0, null, parent), R.id.row_lbl));
    }

    @Test
    public void warrantyRowsSayExpiredOnceTheirEndHasPassed() {
        // Only here: the outboard screen's test has days left and no extended warranty.
        Outboard outboard = outboard("Skiff", "4S");
        // Both end dates lie one second in the past, so each row must already read as expired.
        outboard.setFactoryWarrantyExp(new Date(System.currentTimeMillis() - 1000));
        outboard.setHasYESWarranty(true);
        outboard.setYesEndDate(new Date(System.currentTimeMillis() - 1000));
        OutboardDetailAdapter adapter = new OutboardDetailAdapter(activity);
        adapter.setOutboard(outboard);
        // The adapter's row constants serve as positions for getView.
        for (int row : new int[]{OutboardDetailAdapter.ROW_WARRANTY_END, OutboardDetailAdapter.ROW_YES_WARRANTY_END}) {
            assertEquals("Expired", text(adapter.getView(row, null, parent), R.id.row_extra_details));
        }
    }

    @Test
    public void dealerSearchRowsShowCityStatePostalAndTheDistanceInMiles() throws Exception {
        // The adapter is taken from the activity's RoboGuice injector rather than constructed.
        LocationAdapter adapter = RoboGuice.getInjector(activity).getInstance(LocationAdapter.class);
        Dealer near = stubDealer();
        // A ZIP+4 postal code is shown by its first five digits, 48226.
        near.setPostal("48226-1234");
        // 3.456 is rounded to two decimals, giving 3.46.
        near.setDistanceToUser(3.456f);
        Dealer unknown = new Dealer(2, "Far");
        unknown.setPostal("1234"); // shorter than five
        // A distance of -1 is expected to leave the distance view a single space.
        unknown.setDistanceToUser(-1f);
        adapter.setLocations(new ArrayList<>(Arrays.asList(near, unknown)));
        View row = adapter.getView(0, null, parent);
        assertEquals("Detroit, MI 48226", text(row, R.id.dealer_address));
        assertEquals("3.46 miles", text(row, R.id.dealer_distance));
        // Row 0 is passed back as convertView, so the recycled view must also drop the old
        // distance.
        assertEquals(" ", text(adapter.getView(1, row, parent), R.id.dealer_distance));
    }
}
