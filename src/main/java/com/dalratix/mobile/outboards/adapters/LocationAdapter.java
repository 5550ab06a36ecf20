/*
 * Shows a list of dealers, each row with the dealer's name, street, a city, state and postal line,
 * and the distance from the user. The inflater and starting list come from Guice field injection,
 * and setLocations swaps in a new list and redraws. Distance text is formatted once per dealer and
 * stored back on the Dealer, so later redraws reuse it.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Dealer;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {
    @Inject
    LayoutInflater layoutInflater;
    @Inject
    ArrayList<Dealer> dealers;

    @Inject
    public LocationAdapter(Context context) {

    }

    public void setLocations(ArrayList<Dealer> dealers) {
        this.dealers = dealers;
        notifyDataSetChanged();
    }

    public ArrayList<Dealer> getDealers() {
        return dealers;
    }

    @Override
    public int getCount() {
        // Needs dealers to be set, by injection or setLocations, before the list asks for its
        // count.
        return dealers.size();
    }

    @Override
    public Object getItem(int position) {
        return dealers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup
            viewGroup) {
        ViewHolder holder;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            v = layoutInflater.inflate(R.layout
                    .listitem_location, viewGroup, false);
            holder.nameText = (TextView) v.findViewById(R.id.dealer_name);
            holder.addressLine1 = (TextView) v.findViewById(R.id
                    .dealer_street);
            holder.addressLine2 = (TextView) v.findViewById(R.id
                    .dealer_address);
            holder.distanceText = (TextView) v.findViewById(R.id
                    .dealer_distance);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Dealer dealer = dealers.get(position);
        holder.nameText.setText(dealer.getName());
        holder.addressLine1.setText(dealer.getAddress());
        // Only the first five characters of the postal code are shown, e.g. "12345-6789" shows
        // as "12345"; a shorter code is shown whole.
        holder.addressLine2.setText(dealer.getCity() + ", " + dealer
                .getState() + " " + dealer.getPostal().substring(0, Math.min(5, dealer.getPostal().length())));
        // Fills the distance last, reading any text already stored on the dealer.
        configureDistance(holder, dealer);

        return v;
    }

    private void configureDistance(ViewHolder holder, Dealer dealer) {
        // A negative distance counts as unknown.
        float distance = dealer.getDistanceToUser();
        String distanceString = dealer.getDistanceString();

        // Formats only when the dealer has no stored text: a distance of 3.14159 gives the number
        // to two decimals followed by the miles label, and a negative distance gives a single
        // space.
        if (TextUtils.isEmpty(distanceString)) {
            distanceString = distance >= 0 ? String.format("%.2f " +
                            layoutInflater.getContext().getResources().getString
                                    (R.string.location_label_miles),
                    distance) : " ";
            // Stores the text on the dealer so it is worked out once however often rows recycle;
            // the single-space result is not empty to isEmpty, so it is stored too.
            dealer.setDistanceString(distanceString);
        }

        holder.distanceText.setText(distanceString);
    }

    /**
     * Holds the four row views, looked up once when the row is inflated and kept as its tag.
     */
    public static class ViewHolder {
        TextView nameText;
        TextView addressLine1;
        TextView addressLine2;
        TextView distanceText;
    }
}
