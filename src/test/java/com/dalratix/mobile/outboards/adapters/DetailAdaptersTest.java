package com.dalratix.mobile.outboards.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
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
import java.util.List;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import static com.dalratix.mobile.outboards.view.PerformanceDataChartTest.stubBulletins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        adapter.setDealer(stubDealer());
        assertEquals(7, adapter.getCount());
        assertEquals("(313) 555-0101", text(adapter.getView(0, null, parent), R.id.row_details));
        assertEquals("100 Riverfront Dr\nDetroit, MI 48226\n42.3314, -83.0458", text(adapter.getView(3, null, parent), R.id.row_details));
        assertEquals("- Outboards\n- Parts and Accessories\n- Boats", text(adapter.getView(5, null, parent), R.id.row_details));

        Dealer partial = new Dealer(1, "Dock");
        partial.setPhone("3135550101");
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("email", "Dock@Example.com");
        partial.setMeta(meta);
        adapter.setDealer(partial);
        assertEquals(3, adapter.getCount());
        assertEquals(Arrays.asList(0L, 2L, 3L), Arrays.asList(adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)));
        assertEquals("dock@example.com", text(adapter.getView(1, null, parent), R.id.row_details));

        adapter.setDealer(new Dealer(2, "Bare"));
        assertEquals(1, adapter.getCount());
        assertEquals("Address", text(adapter.getView(0, null, parent), R.id.row_lbl));
    }

    @Test
    public void outboardDetailsShowDaysLeftButtonsAndSaveTheNickname() {
        Outboard outboard = outboard("Skiff", "4S");
        long now = System.currentTimeMillis();
        outboard.setFactoryWarrantyExp(new Date(now + 24 * 3600 * 1000L));
        outboard.setHasYESWarranty(true);
        outboard.setYesEndDate(new Date(now));
        OutboardDetailAdapter adapter = new OutboardDetailAdapter(activity);
        adapter.setOutboard(outboard);
        final List<String> saved = new ArrayList<>();
        adapter.setOnSaveNicknameListener(new OutboardDetailAdapter.OnSaveNicknameListener() {
            @Override
            public void saveNickname(String nickname) {
                saved.add(nickname);
            }

            @Override
            public void toggleEditTextFocus(boolean hasFocus) {
            }
        });
        assertEquals(11, adapter.getCount());
        assertEquals("1 days left", text(adapter.getView(OutboardDetailAdapter.ROW_WARRANTY_END, null, parent), R.id.row_extra_details));
        assertEquals("Expired", text(adapter.getView(OutboardDetailAdapter.ROW_YES_WARRANTY_END, null, parent), R.id.row_extra_details));
        outboard.setHasYESWarranty(false);
        assertEquals("Purchase extended warranty", text(adapter.getView(OutboardDetailAdapter.ROW_YES_WARRANTY_END, null, parent), R.id.row_details));
        for (int row : new int[]{OutboardDetailAdapter.ROW_BTN_PROCEDURE, OutboardDetailAdapter.ROW_BTN_YES}) {
            View button = adapter.getView(row, null, parent).findViewById(R.id.button);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse("the row click must reach the list", button.isClickable() || button.isFocusable());
        }

        EditText nickname = (EditText) adapter.getView(OutboardDetailAdapter.ROW_NICKNAME, null, parent).findViewById(R.id.row_details_edit);
        assertEquals("Skiff", nickname.getText().toString());
        nickname.setText("Blue Skiff");
        nickname.getOnFocusChangeListener().onFocusChange(nickname, false);
        assertEquals("Blue Skiff", outboard.getNickname());
        assertEquals(Arrays.asList("Blue Skiff"), saved);
    }

    @Test
    public void homeGroupsShowMaintenanceOnlyWithOutboardsAndBulletinsOnlyWhenSaved() throws Exception {
        MyYamahaAdapter adapter = RoboGuice.getInjector(activity).getInstance(MyYamahaAdapter.class);
        adapter.setOutboards(new ArrayList<>(Arrays.asList(outboard("Skiff", "4S"), outboard("Tender", "4S-B"))));
        adapter.setDealers(new ArrayList<>(Arrays.asList(new Dealer(1, "Harbor"))));
        assertEquals(3, adapter.getGroupCount());
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(adapter.getChildrenCount(0), adapter.getChildrenCount(1), adapter.getChildrenCount(2)));
        assertEquals("Maintenance", text(adapter.getGroupView(2, true, null, parent), R.id.textView));
        assertEquals("Tender", text(adapter.getChildView(0, 1, false, null, parent), R.id.textView1));
        View add = adapter.getChildView(0, 2, true, null, parent);
        assertEquals("Add Outboard", text(add, R.id.button));
        assertFalse("the row click must reach the list", add.findViewById(R.id.button).isClickable() || add.findViewById(R.id.button).isFocusable());
        assertEquals("4-Stroke Maintenance Schedule", text(adapter.getChildView(2, 0, true, null, parent), R.id.textView1));

        adapter.setOutboards(new ArrayList<Outboard>());
        adapter.setPerformanceBulletins(new ArrayList<>(stubBulletins().subList(0, 2)));
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Bulletins", text(adapter.getGroupView(2, true, null, parent), R.id.textView));
        assertEquals("OB200X", text(adapter.getChildView(2, 1, true, null, parent), R.id.textView1));
        assertEquals("Add Dealer", text(adapter.getChildView(1, 1, true, null, parent), R.id.button));
    }

    @Test
    public void dealerSearchRowsShowCityStatePostalAndTheDistanceInMiles() throws Exception {
        LocationAdapter adapter = RoboGuice.getInjector(activity).getInstance(LocationAdapter.class);
        Dealer near = stubDealer();
        near.setPostal("48226-1234");
        near.setDistanceToUser(3.456f);
        Dealer unknown = new Dealer(2, "Far");
        unknown.setPostal("12345");
        unknown.setDistanceToUser(-1f);
        adapter.setLocations(new ArrayList<>(Arrays.asList(near, unknown)));
        View row = adapter.getView(0, null, parent);
        assertEquals("Detroit, MI 48226", text(row, R.id.dealer_address));
        assertEquals("3.46 miles", text(row, R.id.dealer_distance));
        assertEquals(" ", text(adapter.getView(1, row, parent), R.id.dealer_distance));
    }
}
