/*
 * Checks the outboard detail screen that opens when an outboard is tapped on the home list. It
 * covers the rows the screen shows, the nickname edit saving when focus leaves, the warranty
 * dialog, and opening the dealer. openDetails seeds an outboard and a dealer made from it, then
 * waits until the detail list has laid out more than two rows before any row is read.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.database.YamahaDatabase;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the host measures the rows' text
public class OutboardFragmentTest extends HomeTestSupport {

    private void openDetails(Outboard outboard) throws Exception {
        Controller.update(app, outboard);
        // The dealer is built from the outboard, so its id is the one the dealer row opens later.
        Controller.update(app, Dealer.from(outboard));
        openHome();
        // Two children means the outboard row plus the add row.
        waitUntil(() -> count(0) == 2);
        tap(at(0, 0));
        // More than two laid-out children means getChildAt can reach the value rows.
        waitUntil(() -> shown() instanceof OutboardFragment && list().getChildCount() > 2);
    }

    /**
     * Gives the view's vertical centre in window coordinates, which is its top plus half its
     * height. A view whose top is at 100 with a height of 40 gives 120.
     */
    private static int middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2;
    }

    @Test
    public void showsTheRowsSavesTheNicknameAsTitleAndOpensWarrantyInfoAndTheDealer() throws Exception {
        // The warranty ends ten days from now, so the days-left column shows "10".
        openDetails(outboard("P4", "OB150", "B4", System.currentTimeMillis() + 10 * DAY));
        assertEquals("OB150 boat", activity.getTitle());
        assertEquals(app.getString(R.string.label_motor_details_model), text(2, R.id.row_lbl));
        assertEquals("OB150", text(2, R.id.row_details));
        assertEquals("P4", text(3, R.id.row_details));
        assertEquals("10" + app.getString(R.string.label_days_left), text(5, R.id.row_extra_details));
        assertEquals(app.getString(R.string.motor_details_purchase_yes), text(6, R.id.row_details));
        assertEquals("Northwind Boats", text(8, R.id.row_details));
        assertEquals("NWB1", text(9, R.id.row_details));
        assertEquals("Erie Shores Marine", text(10, R.id.row_details));
        // A value is centred in its row as its label is.
        View pidRow = ((ListView) list()).getChildAt(3);
        // The height needed for this comparison comes from native text measurement, which the
        // class annotation enables.
        assertEquals(middle(pidRow.findViewById(R.id.row_lbl)), middle(pidRow.findViewById(R.id.row_details)));

        // Child 1 is the nickname row. Because the title and stored nickname change only when
        // focus leaves, the test focuses the field, sets the text, then clears focus, in that
        // order.
        EditText nickname = ((ListView) list()).getChildAt(1).findViewById(R.id.row_details_edit);
        nickname.requestFocus();
        nickname.setText("Weekend");
        nickname.clearFocus();
        assertEquals("Weekend", activity.getTitle());
        assertEquals("Weekend", Controller.fetchOutboard(app, "P4").getNickname());

        // Row 7 opens the warranty info dialog.
        tap(7);
        assertEquals(app.getString(R.string.dialog_warranty_info_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(app.getString(R.string.dialog_warranty_info_message), alertMessage());

        // The database is opened directly to delete the dealer with id 1005, the id outboard()
        // gives every test outboard.
        YamahaDatabase database = new YamahaDatabase(app).open();
        database.deleteDealer(new Dealer(1005, null)); // no longer stored: opened from the outboard's own data
        database.close();
        tap(10);
        waitUntil(() -> shown() instanceof DealerDetailsFragment);
        assertEquals(1005, shown().getArguments().getInt(DealerDetailsFragment.ARG_DEALER_ID));
        // Two pops are needed, one for the dealer screen and one for the details screen, to get
        // back to the home list, whose first row must now show the new nickname.
        activity.getSupportFragmentManager().popBackStack();
        activity.getSupportFragmentManager().popBackStack();
        waitUntil(() -> shown() instanceof MyYamahaFragment && "Weekend".equals(text(at(0, 0), R.id.textView1)));
    }
}
