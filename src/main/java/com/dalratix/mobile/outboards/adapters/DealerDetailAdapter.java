/*
 * Lists a dealer's details as label and value rows in a fixed order: phone, website, email,
 * address, hours, products and certifications. Rows whose data is missing are left out. getCount
 * counts only the rows present, and adjustedIndex maps each visible position to its ROW_ constant,
 * which getView switches on to fill the shared row layout. The address row is always present and
 * is built from street, city, state, postal code and coordinates. setDealer must be called before
 * getView, which reads the dealer with no null check.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Dealer;

import java.util.ArrayList;

public class DealerDetailAdapter extends BaseAdapter {
    /**
     * Fixed row types in display order; adjustedIndex returns these values and getItemId reports
     * them.
     */
    public static final int ROW_PHONE = 0;
    public static final int ROW_WEBSITE = ROW_PHONE + 1;
    public static final int ROW_EMAIL = ROW_PHONE + 2;
    public static final int ROW_ADDRESS = ROW_PHONE + 3;
    public static final int ROW_HOURS = ROW_PHONE + 4;
    public static final int ROW_PRODUCTS = ROW_PHONE + 5;
    public static final int ROW_CERTIFICATIONS = ROW_PHONE + 6;
    private LayoutInflater inflater;
    private Dealer dealer;

    public DealerDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Starts at six rows, the address plus five optional ones, and adds the phone row only
        // when there is a phone; each other missing row takes one away. A dealer with a phone and
        // nothing else optional gives 6 + 1 - 5 = 2 rows.
        int count = 6;
        count = havePhone() ? count + 1 : count;
        count = haveWebsite() ? count : count - 1;
        count = haveEmail() ? count : count - 1;
        count = haveTimesets() ? count : count - 1;
        count = haveProducts() ? count : count - 1;
        count = haveCertifications() ? count : count - 1;
        return count;
    }

    /**
     * Each have check treats a null dealer, a null or empty field or an empty list as missing, so
     * with no dealer set getCount is 1, the address row alone.
     */
    private boolean havePhone() {
        return dealer != null && !TextUtils.isEmpty(dealer.getPhone());
    }

    private boolean haveWebsite() {
        return dealer != null && !TextUtils.isEmpty(dealer.getUrl());
    }

    private boolean haveEmail() {
        return dealer != null && !TextUtils.isEmpty(dealer.getEmail());
    }

    private boolean haveTimesets() {
        return dealer != null && dealer.getTimesets() != null && dealer.getTimesets().size() > 0;
    }

    private boolean haveCertifications() {
        return dealer != null && dealer.getCertifications() != null && dealer.getCertifications().size() > 0;
    }

    private boolean haveProducts() {
        return dealer != null && dealer.getProductsAndServices() != null && dealer.getProductsAndServices().size() > 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    // Maps a list position to its row type by skipping rows with no data; the address row is always shown.
    public int adjustedIndex(int i) {
        // Each check runs only once i has reached that row's slot, and each missing row moves i up
        // by one. With phone and hours but no website or email, position 2 becomes 3 after the
        // website skip, then 4 after the email skip, and stays 4, ROW_HOURS.
        if (!havePhone()) i++;
        if (i > 0) if (!haveWebsite()) i++;
        if (i > 1) if (!haveEmail()) i++;
        // There is no check at i > 2 because the address row at 3 is never skipped.
        if (i > 3) if (!haveTimesets()) i++;
        if (i > 4) if (!haveProducts()) i++;
        if (i > 5) if (!haveCertifications()) i++;

        return i;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row type, not the visible position.
        return adjustedIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listitem_dealer_details, viewGroup, false);
        }

        TextView rowLblTextView = (TextView) convertView.findViewById(R.id.row_lbl);
        TextView rowDetailsTextView = (TextView) convertView.findViewById(R.id.row_details);
        ImageView actionButton = (ImageView) convertView.findViewById(R.id.row_btn);


        switch (adjustedIndex(position)) {
            case ROW_PHONE:
                // Starts from the stored string so it is shown as stored if parsing fails.
                String phone = dealer.getPhone();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    // Numbers are parsed as US numbers. If parsing fails, the row shows the number
                    // as stored, next to the call button that dials it.
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(dealer.getPhone(), "US");
                    phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                rowLblTextView.setText(R.string.dealer_label_phone);
                // Each case sets its own single-line, line cap and button state, because a
                // recycled row may still have another row type's settings.
                rowDetailsTextView.setSingleLine(true);
                rowDetailsTextView.setText(phone);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.ic_menu_call);
                break;
            case ROW_WEBSITE:
                rowLblTextView.setText(R.string.dealer_label_website);
                rowDetailsTextView.setSingleLine(true);
                rowDetailsTextView.setText(dealer.getUrl() != null ? dealer.getUrl() : "");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.ic_menu_forward);
                break;
            case ROW_EMAIL:
                rowLblTextView.setText(R.string.dealer_label_email);
                rowDetailsTextView.setSingleLine(true);
                rowDetailsTextView.setText(dealer.getEmail() != null ? dealer.getEmail() : "");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case ROW_ADDRESS:
                rowLblTextView.setText(R.string.dealer_label_address);
                // setSingleLine(false) lifts any line cap, so the cap is set after it.
                rowDetailsTextView.setSingleLine(false);
                rowDetailsTextView.setMaxLines(3);
                rowDetailsTextView.setText(formatAddressInformation());
                actionButton.setVisibility(View.GONE);
                break;
            case ROW_HOURS:
                rowLblTextView.setText(R.string.dealer_label_hours);
                rowDetailsTextView.setSingleLine(false);
                rowDetailsTextView.setMaxLines(10);
                rowDetailsTextView.setText(dealer.formattedWeeklyHours() != null ? dealer.formattedWeeklyHours() : "");
                actionButton.setVisibility(View.GONE);
                break;
            case ROW_PRODUCTS:
                rowLblTextView.setText(R.string.dealer_label_products);
                rowDetailsTextView.setSingleLine(false);
                rowDetailsTextView.setMaxLines(10);
                rowDetailsTextView.setText(formatArrayListItems(dealer.getProductsAndServices()));
                actionButton.setVisibility(View.GONE);
                break;
            case ROW_CERTIFICATIONS:
                rowLblTextView.setText(R.string.dealer_label_certifications);
                rowDetailsTextView.setSingleLine(false);
                rowDetailsTextView.setMaxLines(10);
                rowDetailsTextView.setText(formatArrayListItems(dealer.getCertifications()));
                actionButton.setVisibility(View.GONE);
                break;
        }


        return convertView;
    }


    /**
     * Joins items as "- item" lines, so [a, b] gives "- a\n- b". The newline test uses indexOf,
     * the first match, so when the last item also appears earlier in the list, a newline follows
     * it too.
     */
    public String formatArrayListItems(ArrayList<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append("- " + item.toString());
            if (items.indexOf(item) != items.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Builds up to three lines: the capitalized street, then "City, ST 12345" only when city,
     * state and postal code are all non-empty, then latitude and longitude.
     */
    public String formatAddressInformation() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(dealer.getAddress())) {
            sb.append(capitalize(dealer.getAddress()) + "\n");
        }

        if (!TextUtils.isEmpty(dealer.getCity()) && !TextUtils.isEmpty(dealer.getState()) && !TextUtils.isEmpty(dealer.getPostal())) {
            // The postal code is cut to its first 5 characters: "12345-6789" becomes "12345", and a
            // shorter code is shown whole.
            sb.append(capitalize(dealer.getCity()) + ", " + dealer.getState() + " " + dealer.getPostal().substring(0, Math.min(5, dealer.getPostal().length())) + "\n");
        }

        // The coordinate line is always added, so the address row has text even when both other
        // lines are skipped.
        sb.append(dealer.getLatitude() + ", " + dealer.getLongitude());

        return sb.toString();
    }

    /**
     * Uppercases the first character of each space-separated word and leaves the rest as is, so
     * "123 main ST" becomes "123 Main ST"; inner runs of spaces are kept, and the final trim drops
     * leading and trailing ones.
     */
    private String capitalize(String line) {
        String result = "";
        String[] items = line.split(" ");
        for (String s : items) {
            char[] charArray = s.toCharArray();
            if (charArray.length > 0) {
                charArray[0] = Character.toUpperCase(charArray[0]);
            }
            result = result + new String(charArray) + " ";
        }
        return result.trim();
    }
}
