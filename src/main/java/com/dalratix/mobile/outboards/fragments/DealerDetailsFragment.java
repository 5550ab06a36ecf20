package com.dalratix.mobile.outboards.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorroza.mobile.API.DorrozaRestMethod;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.DealerDetailAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays the details for a single dealer
 */
public class DealerDetailsFragment extends BaseAPIFragment implements LocationListener {
	public static final String ARG_DEALER_ID = "com.dalratix.mobile.outboards.fragments.DealersFragment.dealerId";
	public static final String ARG_DEALER_NAME = "com.dalratix.mobile.outboards.fragments.DealersFragment.dealerName";

	private Dealer dealer;

	private ListView listView;
	private Button favoritedDealerButton;
	private Button directionsButton;
	private ImageView dealerImage;

	private DealerDetailAdapter listAdapter;
	private ProgressDialog loadingDialog;

	// current location provides user's location when enabled through location services
	private Location currentLocation;
	private LocationManager locationManager;

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// handle the "get directions" button click
			if (v == directionsButton) {
				// LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers; null
				// or empty means none are enabled.
				String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				// if no location providers are enabled, we can't get directions
				if ((locationProviders == null) || (locationProviders.isEmpty())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.dialog_location_no_services));
					builder.setMessage(getString(R.string.dialog_location_enable));

					builder.setPositiveButton(getString(R.string.btn_settings),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(
									android.provider.Settings.ACTION_SETTINGS));
							}
						});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
					return;
				}
				// if location providers are enabled but no location is known yet,
				// directions can't be requested
				else if ((locationProviders != null) && (currentLocation == null)) {
					// tell the user to wait while location information is obtained
					Toast.makeText(getActivity(),
						getString(R.string.location_waiting_message), Toast.LENGTH_LONG).show();
					// currentLocation comes only from onResume or onLocationChanged; returning
					// here keeps the URL code below from using a null location.
					return;
				}

				// For a user at 33.1,-117.2 and a dealer at 33.5,-117.0 this yields
				// "saddr=33.1,-117.2&daddr=33.5,-117.0&mode=driving".
				String uri = "http://maps.google.com/maps?saddr="
					+ currentLocation.getLatitude() + "," + currentLocation.getLongitude()
					+ "&daddr=" + dealer.getLatitude() + "," + dealer.getLongitude()
					+ "&mode=driving";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);

			}
			// handle dealer favoriting
			else if (v == favoritedDealerButton) {
				// if the current dealer is being marked as not a favorite dealer
				if (dealer.isFavorite()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.dealer_dialog_remove_title));
					builder.setMessage(getString(R.string.dealer_dialog_remove_msg_1)
						+ " " + dealer.getName() + " " +
						getString(R.string.dealer_dialog_remove_msg_2));
					builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								toggleFavoriteDealer();
							}
						});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				} else {
					toggleFavoriteDealer();
				}
			}
		}
	};

	/** Listener for item clicks in the list view */
	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = null;

			// Only ids 0, 1 and 2 build an intent; any other id leaves intent null and nothing
			// starts.
			switch ((int) id) {
				// phone number click
				case DealerDetailAdapter.ROW_PHONE:
					// check if we have the phone number
					if (!TextUtils.isEmpty(dealer.getPhone())) {
						intent = new Intent(Intent.ACTION_DIAL);
						// Trimmed so stray whitespace does not end up inside the tel: URI.
						intent.setData(Uri.parse("tel:" + dealer.getPhone().trim()));
					// notify the user of the missing phone number
					} else {
						Toast.makeText(getActivity(), dealer.getName() + " phone number is not available",
							Toast.LENGTH_SHORT).show();
					}
					break;
				// website click
				case DealerDetailAdapter.ROW_WEBSITE:
					// check if we have the website url
					if (!TextUtils.isEmpty(dealer.getUrl())) {
						String url = dealer.getUrl();
						// add http protocol if not supplied
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							// A bare host name gets a scheme so the view intent resolves to a
							// browser.
							url = "http://" + url;
						}
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
					// notify the user of the missing dealer url
					} else {
						Toast.makeText(getActivity(), dealer.getName() + " website is not available",
							Toast.LENGTH_SHORT).show();
					}
					break;
				// email address click
				case DealerDetailAdapter.ROW_EMAIL:
					// check if we have the dealer's email
					if (!TextUtils.isEmpty(dealer.getEmail())) {
						intent = new Intent(Intent.ACTION_SEND);
						// open up all available email clients
						intent.setType("plain/text");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { dealer.getEmail() });
					// notify the user of the missing dealer email address
					} else {
						Toast.makeText(getActivity(), dealer.getName() + " email is not available",
							Toast.LENGTH_SHORT).show();
					}
					break;
			}

			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * Creates a new instance of the DealerDetailsFragment class.
	 * @return A new instance of the DealerDetailsFragment class.
	 */
	public static DealerDetailsFragment newInstance(Dealer dealer) {
		DealerDetailsFragment fragment = new DealerDetailsFragment();

		// Only id and name travel in the arguments; the rest of the dealer is loaded from disk and
		// the API.
		Bundle args = new Bundle();
		args.putInt(ARG_DEALER_ID, dealer.getId());
		args.putString(ARG_DEALER_NAME, dealer.getName());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dealerId = getArguments().getInt(ARG_DEALER_ID);
		String dealerName = getArguments().getString(ARG_DEALER_NAME);
		// The dealer holds only id and name until loadDealerFromDisk replaces it.
		dealer = new Dealer(dealerId, dealerName);
		setTitle(dealer.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dealer_details, container, false);
		listView = (ListView) view.findViewById(R.id.listView);

		// initializeListView must run first: loadDealerFromDisk calls listAdapter.setDealer and
		// updateFavoriteButton, which need the adapter and button created there.
		initializeListView(inflater);
		loadDealerFromDisk();
		return view;
	}

	/**
	 * Setup the list view with header and adapter.
	 * @param inflater Inflater needed to load header view.
	 */
	private void initializeListView(LayoutInflater inflater) {
		// The header is added before setAdapter because older ListView versions only accept header
		// views added before an adapter is set.
		initializeListHeader(inflater);
		listAdapter = new DealerDetailAdapter(getActivity());

		listView.setOnItemClickListener(listListener);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Setup the header in the list view.
	 * @param inflater Inflater needed to load header view.
	 */
	private void initializeListHeader(LayoutInflater inflater) {
		// Inflated against listView for its layout params but not attached; addHeaderView attaches
		// it.
		View header = inflater.inflate(R.layout.layout_dealer_header, listView, false);
		dealerImage = (ImageView) header.findViewById(R.id.img_map);
		// If the coordinates are still both zero this returns without a request;
		// onServiceResponseReceived calls it again.
		loadStaticMap();
		directionsButton = (Button) header.findViewById(R.id.btn_directions);
		directionsButton.setOnClickListener(buttonListener);
		favoritedDealerButton = (Button) header.findViewById(R.id.btn_favorite_dealer);
		favoritedDealerButton.setOnClickListener(buttonListener);
		if (dealer.isFavorite()) {
			favoritedDealerButton.setText(getString(R.string.dealer_btn_remove_favorite));
		}
		listView.addHeaderView(header);
	}

	@Override
	public void onResume() {
		super.onResume();
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// The last cached network fix is read, which may be null; directions then show the waiting
		// toast until onLocationChanged brings a fix. Updates stop in onPause.
		currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}

	/**
	 * Creates a dialog window indicating the dealer is loading.
	 */
	private void showLoadingDialog() {
		// One dialog instance is reused across calls.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(getActivity());
		}

		loadingDialog.setTitle(getString(R.string.dealer_dialog_loading_title));
		loadingDialog.setMessage(getString(R.string.dealer_dialog_loading_msg));
		loadingDialog.show();
	}

	/**
	 * Dismisses the dialog window indicating the dealer is loading.
	 */
	private void dismissLoadingDialog() {
		// Safe to call when no dialog was ever created or shown.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Load the selected dealer from disk.
	 */
	private void loadDealerFromDisk() {
		FragmentActivity activity = getActivity();
		// Nothing is loaded while the fragment is detached, since database access needs the
		// activity.
		if (activity == null) {
			return;
		}

		try {
			dealer = Controller.fetchDealer(activity, dealer.getId(), dealer.getName());
			listAdapter.setDealer(dealer);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs even when the fetch fails, so the button label matches whatever dealer is held.
			updateFavoriteButton();
		}
	}

	@Override
	protected void onServiceConnected(DorrozaAPIService service) {
		// && binds tighter than ||, so the dialog shows when the phone is null, or when the email
		// is empty and the address and url are both null.
		if (dealer != null
				&& (dealer.getPhone() == null || dealer.getEmail().length() == 0
					&& dealer.getAddress() == null && dealer.getUrl() == null)) {
			// Kept in loadingDialog so dismissLoadingDialog closes it when the response arrives;
			// cancelling it leaves the screen.
			loadingDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.label_loading_please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						getActivity().onBackPressed();
					}
				});
		}

		// create a new location method
		DorrozaRestMethod method = new DorrozaRestMethod(DorrozaRestMethod.Endpoint.Location,
			DorrozaRestMethod.HttpMethod.Get, "YOUR_DORROZA_API_KEY");

		// add the dealer id to the query
		method.addQuery("id", String.valueOf(dealer.getId()));

		// set the format to json
		method.addQuery("format", "json");

		// send the request to the API
		service.scheduleRequest(method);
	}

	@Override
	protected void onServiceResponseReceived(ServiceResponse response) {
		try {
			JSONObject dealerJson = new JSONObject(response.getContent().toString());
			Dealer dealer =  Dealer.from(dealerJson);
			// A response for another dealer id is ignored, so it cannot overwrite the dealer on
			// screen.
			if (dealer.getId() == this.dealer.getId()) {
				this.dealer = dealer;
				// The fresh copy is saved before display, so a later loadDealerFromDisk returns
				// it.
				Controller.update(getActivity(), this.dealer);
				loadStaticMap();
				listAdapter.setDealer(this.dealer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even when parsing fails, so the loading dialog never stays open after a
			// response.
			dismissLoadingDialog();
			updateFavoriteButton();
		}
	}

	@Override
	protected void onServiceDisconnected() {
		// do nothing
	}

	/**
	 * Toggles the current dealer's favorite field and saves it.
	 */
	private void toggleFavoriteDealer() {
		// Flip first, then persist; if insert returns false the else branch flips it back so
		// memory matches storage.
		dealer.setFavorite(!dealer.isFavorite());

		// checks if the dealer was saved
		if (Controller.insert(getActivity(), dealer)) {
			// update the button text
			updateFavoriteButton();

			// builds the success message
			String message = dealer.getName() + " " +
				getString(dealer.isFavorite() ? R.string.dealer_dialog_add_success_msg
					: R.string.dealer_dialog_remove_success_msg);

			// shows the toast notification to the user
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

			// log the successful event
			MainSlidingMenuActivity.logFlurryEvent(dealer.isFavorite() ?
				getString(R.string.flurry_event_dealer_saved) :
				getString(R.string.flurry_event_dealer_removed));
		} else {
			// toggle back the dealer favorite status
			dealer.setFavorite(!dealer.isFavorite());

			// alert the user of the issue
			String message = getString(R.string.dealer_dialog_database_error);
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Update the favorite button text according to if the current dealer is a favorite.
	 */
	private void updateFavoriteButton() {
		favoritedDealerButton.setText(dealer.isFavorite() ?
			getString(R.string.dealer_btn_remove_favorite) : getString(R.string.dealer_btn_favorite));
	}

	/**
	 * Load the dealer's location on Google static maps.
	 */
	private void loadStaticMap() {
		// Zero for both coordinates is treated as no position, so no map is requested.
		if (dealer.getLatitude() == 0 && dealer.getLongitude() == 0) {
			return;
		}
		// %2C is a URL-encoded comma, so 33.5 and -117.0 become "33.5%2C-117.0".
		String centerLat = dealer.getLatitude() + "%2C";
		double centerLong = dealer.getLongitude();
		String markerLat = dealer.getLatitude() + "%2C";
		double markerLong = dealer.getLongitude();
		aQuery.id(dealerImage).image(System.getProperty("outboards.staticmap.url", "http://maps.google.com/maps/api/staticmap") + "?center="
			+ centerLat + centerLong + "&zoom=15&format=png&maptype=roadmap" +
			"&markers=|color:%23128DD9|label:D|" + markerLat + markerLong +
			"&size=200x200&key=&sensor=false");
	}

	/**
	 * Only caches the fix; the directions button reads it.
	 */
	public void onLocationChanged(Location location) {
		currentLocation = location;
	}

	public void onProviderDisabled(String provider) {
		// do nothing
	}

	public void onProviderEnabled(String provider) {
		// do nothing
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		// do nothing
	}
}
