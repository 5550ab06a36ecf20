/*
 * Time picker dialog that raises 0:00 to 0:01 and pulls any hour above a cap back to that hour at
 * zero minutes. The cap comes from the entry type and outboard. The dialog also carries a break-in
 * log entry for the caller.
 */
package com.dalratix.mobile.outboards.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.util.concurrent.TimeUnit;

public class LogTimePickerDialog extends TimePickerDialog {

    private boolean mIgnoreEvent = false;
    private BreakinEntry logEntry;
    private BreakinEntry.EntryType entryType;
    private Outboard outboard;

    public LogTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView,
                               BreakinEntry.EntryType entryType, Outboard outboard) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.entryType = entryType;
        this.outboard = outboard;
    }

    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (!mIgnoreEvent) {
            // Guard against re-entry caused by the picker updates below
            mIgnoreEvent = true;

            // Zero hours and zero minutes are pushed up to 0:01.
            if (hourOfDay < 1 && minute <= 0) {
                view.setCurrentMinute(1);
            }
            // The cap is the maximum minutes cut down to whole hours: 150 minutes gives 2, so
            // picking 3:15 becomes 2:00.
            if (hourOfDay > TimeUnit.MINUTES.toHours(entryType.getMaxTimeInMinutes(outboard))) {
                view.setCurrentHour((int)TimeUnit.MINUTES.toHours(entryType.getMaxTimeInMinutes(outboard)));
                view.setCurrentMinute(0);
            }

            mIgnoreEvent = false;
        }
    }

    /**
     * Stored only for the caller to read back; the dialog itself never uses it.
     */
    public void setLogEntry(BreakinEntry entry) {
        logEntry = entry;
    }

    public BreakinEntry getLogEntry() {
        return logEntry;
    }
}
