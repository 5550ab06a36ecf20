/*
 * Fills an eleven-row list describing one outboard: two button rows, an editable nickname field,
 * model and product identifiers, factory and YES warranty dates with days remaining, and boat and
 * dealer details. setOutboard must be called before rows bind, since every bind reads the
 * outboard. getView resets each row through its ViewHolder, then setRowDetailsInformation chooses
 * the row's content by position. The nickname row writes typed text into the outboard, reports
 * focus changes to the OnSaveNicknameListener, and passes the text on for saving when focus is
 * lost. While that field has focus, the shared editTextIsFocused flag stops getView from rebinding
 * any row.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.util.Calendar;
import java.util.Date;

public class OutboardDetailAdapter extends BaseAdapter {

    /**
     * Row positions 0 to 10. getCount reports eleven rows, one for each constant, and
     * setRowDetailsInformation switches on these values.
     */
    public static final int ROW_BTN_PROCEDURE = 0;
    public static final int ROW_NICKNAME = 1;
    public static final int ROW_MODEL = 2;
    public static final int ROW_PID = 3;
    public static final int ROW_WARRANTY_START = 4;
    public static final int ROW_WARRANTY_END = 5;
    public static final int ROW_YES_WARRANTY_END = 6;
    public static final int ROW_BTN_YES = 7;
    public static final int ROW_BOAT_BRAND = 8;
    public static final int ROW_HULL_ID = 9;
    public static final int ROW_REG_DEALER = 10;

    /**
     * 86,400,000 ms. The product fits in an int before it is widened to long, so it does not
     * overflow.
     */
    public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Holds all of the widgets that the views might use.
     * All widgets should get hidden from here.
     *  */
    private static class ViewHolder {
        TextView label;
        FrameLayout flipper;
        TextView details;
        EditText nickname;
        TextView extra;
        Button button;
        View largeSeparator;
        View smallSeparator;
        /**
         * The watcher added at the last nickname bind, kept so the next bind can remove it before
         * adding a new one.
         */
        TextWatcher nicknameWatcher;

        /**
         * Looks up each widget once per inflated row, so later binds reuse the references instead
         * of searching the view tree again.
         */
        public ViewHolder(View v) {
            label = (TextView) v.findViewById(R.id.row_lbl);
            flipper = (FrameLayout) v.findViewById(R.id.flipper);
            details = (TextView) v.findViewById(R.id.row_details);
            nickname = (EditText) v.findViewById(R.id.row_details_edit);
            extra = (TextView) v.findViewById(R.id.row_extra_details);
            button = (Button) v.findViewById(R.id.button);
            largeSeparator = v.findViewById(R.id.separatorViewLarge);
        }

        /**
         * Shows only the button, with the given text, and hides the label, flipper and extra. The
         * large separator is visible above the first button; for later buttons it is INVISIBLE,
         * which keeps its space in the layout where GONE would remove it.
         */
        public void asButton(String label, boolean setAsFirstItem) {
            button.setText(label);
            button.setVisibility(View.VISIBLE);
            this.label.setVisibility(View.GONE);
            flipper.setVisibility(View.GONE);
            extra.setVisibility(View.GONE);
            if(setAsFirstItem){
                largeSeparator.setVisibility(View.VISIBLE);
            } else {
                largeSeparator.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Restores the plain label-and-details layout and blank texts, so nothing from the row's
         * previous position carries over; each case in setRowDetailsInformation then sets only
         * what differs. The nickname field is INVISIBLE rather than GONE, so it keeps its space,
         * and it is given the current nickname so the nickname row starts with that value.
         * Background resource 0 removes the icon that the dealer row puts on extra.
         */
        public void prepareForReuse(String nickName) {
            label.setVisibility(View.VISIBLE);
            flipper.setVisibility(View.VISIBLE);
            details.setVisibility(View.VISIBLE);
            nickname.setVisibility(View.INVISIBLE);
            extra.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            largeSeparator.setVisibility(View.INVISIBLE);

            label.setText("");
            details.setText("");
            nickname.setText(nickName);
            extra.setText("");
            extra.setBackgroundResource(0);
        }
    }

    /**
     * Callbacks for the nickname row. saveNickname receives the field's text, only when it is
     * non-empty, after focus is lost. toggleEditTextFocus receives every focus change, and false
     * after any editor action.
     */
    public interface OnSaveNicknameListener {
        public void saveNickname(String nickname);
        public void toggleEditTextFocus(boolean hasFocus);
    }

    private LayoutInflater inflater;
    /**
     * True while the nickname field has focus; getView skips all rebinding while it is set.
     */
    private boolean editTextIsFocused;
    private Outboard outboard;
    private OnSaveNicknameListener listener;


    public OutboardDetailAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces the outboard that every row binds from, then redraws the list.
     */
    public void setOutboard(Outboard outboard) {
        this.outboard = outboard;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no listener is set. The text is passed on unchanged, so any non-empty
     * string is forwarded, including one made only of spaces.
     */
    private void saveNickname(String nickname) {
        // Empty nicknames are not saved
        if (listener != null) {
            if (nickname.length() > 0) {
                listener.saveNickname(nickname);
            }
        }
    }

    public void setOnSaveNicknameListener(OnSaveNicknameListener onSaveNicknameListener) {
        this.listener = onSaveNicknameListener;
    }

    @Override
    public int getCount() {
        return 11; // all of the available rows on the screen
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id, because the rows are fixed and not
        // backed by a data list.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;

        // Only a new view is inflated and given a holder; a recycled view already carries its
        // holder in its tag.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.listitem_outboard_details, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // While the nickname field has focus, the view is returned untouched, so prepareForReuse
        // does not overwrite the text being typed or reset the field's visibility.
        if (!editTextIsFocused) {
            holder.prepareForReuse(outboard.getNickname());
            setRowDetailsInformation(position, holder);
        }

        return itemView;
    }

    /**
     * The holder has just been reset, so each case sets only its own label, details and, where
     * needed, extra.
     */
    private void setRowDetailsInformation(int position, ViewHolder holder) {
        switch (position) {
            case ROW_BTN_PROCEDURE:
                holder.asButton(inflater.getContext().getString(R.string.motor_details_btn_procedure), true);

                break;

            case ROW_NICKNAME:
                configureViewForNickname(holder);

                break;

            case ROW_MODEL:
                holder.label.setText(R.string.label_motor_details_model);
                holder.details.setText(outboard.getModel());

                break;

            case ROW_PID:
                holder.label.setText(R.string.label_motor_details_pid);
                holder.details.setText(outboard.getPid());

                break;

            case ROW_WARRANTY_START:
                holder.label.setText(R.string.label_motor_details_warranty_start_date);
                holder.details.setText(formatDate(outboard.getFactoryWarrantyStart()));

                break;

            case ROW_WARRANTY_END:
                holder.label.setText(R.string.label_motor_details_warranty_end_date);
                holder.details.setText(formatDate(outboard.getFactoryWarrantyExp()));

                // display the days left to warranty expiration
                int daysLeftToExpire = getSignedDiffInDays(outboard.getFactoryWarrantyExp());
                holder.extra.setVisibility(View.VISIBLE);
                // Only a positive count shows the days-left text. For example, an expiry three
                // days ahead shows 3 followed by the label. A date equal to today gives 0, and a
                // past date gives a negative count; both show the expired text.
                holder.extra.setText(daysLeftToExpire > 0 ? daysLeftToExpire + inflater.getContext().getString(R.string.label_days_left) : inflater.getContext().getString(R.string.label_expired));

                break;

            case ROW_YES_WARRANTY_END:
                holder.label.setText(R.string.label_motor_details_yes_warranty_end_date);
                // Without a YES warranty, the details show a purchase prompt and extra stays
                // hidden as prepareForReuse left it. With one, the end date and days left are
                // shown the same way as for the factory warranty.
                if (outboard.isHasYESWarranty()) {
                    holder.details.setText(formatDate(outboard.getYesEndDate()));

                    // display the days left to warranty expiration
                    int daysLeftToExpires = getSignedDiffInDays(outboard.getYesEndDate());
                    holder.extra.setVisibility(View.VISIBLE);
                    holder.extra.setText(daysLeftToExpires > 0 ? daysLeftToExpires + inflater.getContext().getString(R.string.label_days_left) : inflater.getContext().getString(R.string.label_expired));
                } else {
                    holder.details.setText(R.string.motor_details_purchase_yes);
                }

                break;

            case ROW_BTN_YES:
                holder.asButton(inflater.getContext().getString(R.string.label_motor_details_yes_warranty_info), false);

                break;

            case ROW_BOAT_BRAND:
                holder.label.setText(R.string.label_motor_details_boat_brand);
                holder.details.setText(outboard.getBoat().getBoatLine());

                break;

            case ROW_HULL_ID:
                holder.label.setText(R.string.label_motor_details_hull_id);
                holder.details.setText(outboard.getBoat().getHullId());

                break;

            case ROW_REG_DEALER:
                holder.label.setText(R.string.label_motor_details_reg_dealer);
                // A missing dealer name shows as empty text. The forward icon is drawn as extra's
                // background, and extra's text stays empty from prepareForReuse.
                holder.details.setText(outboard.getDealerDisplayName() == null? "" : outboard.getDealerDisplayName());
                holder.extra.setVisibility(View.VISIBLE);
                holder.extra.setBackgroundResource(R.drawable.ic_menu_forward);

                break;
        }
    }

    /**
     * Runs on every bind of the nickname row. The text watcher is swapped by hand, while the
     * editor-action and focus listeners replace the earlier ones through their setters.
     */
    private void configureViewForNickname(ViewHolder holder) {
        holder.label.setText(R.string.label_motor_details_nickname);
        holder.details.setVisibility(View.INVISIBLE);
        holder.nickname.setVisibility(View.VISIBLE);

        // Every time the text changes, cache it
        // It will get saved when it loses focus
        // The watcher of an earlier bind is removed, so only one runs on each edit.
        holder.nickname.removeTextChangedListener(holder.nicknameWatcher);
        holder.nicknameWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSeq, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSeq, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Empty text is not written, so clearing the field leaves the last non-empty
                // nickname in the outboard, and prepareForReuse puts that value back on the next
                // bind.
                if (e.length() > 0) {
                    outboard.setNickname(e.toString());
                }
            }
        };
        holder.nickname.addTextChangedListener(holder.nicknameWatcher);

        // Any editor action tells the listener that editing has ended
        holder.nickname.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView tv, int id, KeyEvent e) {

                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.toggleEditTextFocus(false);
                    }
                }

                if (listener != null) {
                    listener.toggleEditTextFocus(false);
                }

                // Returning false leaves the action to the editor's default handling.
                return false;
            }
        });

        // Track the focus state and report it to the listener
        holder.nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Updated first, so getView suspends or resumes rebinding as soon as focus
                // changes.
                editTextIsFocused = hasFocus;

                if (!hasFocus) {
                    // On loss of focus, save the nickname
                    EditText edit = (EditText) v;
                    saveNickname(edit.getText().toString());
                }

                if (listener != null) {
                    listener.toggleEditTextFocus(hasFocus);
                }
            }
        });
    }

    /**
     * Exposes the flag that getView checks.
     */
    public boolean getIsTextHaveFocus() {
        return editTextIsFocused;
    }

    /**
     * Setting false lets the next getView calls rebind rows, which resets the nickname field's
     * text from the outboard, even while the field still holds focus.
     */
    public void setIsTextHaveFocused(boolean focused) {
        editTextIsFocused = focused;
    }

    /**
     * The month is unpadded, the day always has two digits and the year has four.
     */
    public static String formatDate(Date date) {
        String formatDate = "M-dd-yyyy"; // format for "1-13-1984"

        return android.text.format.DateFormat.format(formatDate, date).toString();
    }

    /**
     * A date of the same date as today returns 0, and tomorrow returns 1. Rounded, so a day
     * shortened or lengthened by a clock change still counts as one.
     *
     * @return The number of days until the date param
     */
    public static int getSignedDiffInDays(Date date) {
        // Both dates are first cut to local midnight, so the time of day does not matter: 23:00
        // today and 01:00 tomorrow are 1 day apart. A past date gives a negative count, for
        // example -2 for two days ago.
        return (int) Math.round((getDateToLong(date) - getDateToLong(new Date())) / (double) MILLISECS_PER_DAY);
    }

    private static long getDateToLong(Date date) {
        // Calendar.getInstance uses the default time zone, so the result is midnight in the
        // device's zone once every field below the day is zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }
}
