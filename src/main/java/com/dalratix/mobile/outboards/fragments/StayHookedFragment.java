/*
 * Builds its root view once and returns the same view each time the fragment's view is recreated.
 * The header and footer setup methods check the current header and footer counts so each is added
 * only once. Menu rows and footer buttons either open an activity or fragment, or route a URL
 * through handleLink, which logs an analytics event and fires an ACTION_VIEW intent. The header
 * image animation runs only between onResume and onPause.
 */
package com.dalratix.mobile.outboards.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.google.inject.Inject;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.MessageCenterActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.StayHookedAdapter;
import com.dalratix.mobile.outboards.view.ImageAnimator;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Shows the Stay Hooked menu list with an animated image header and a footer of social, FAQ and
 * privacy-policy buttons.
 */
public class StayHookedFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	@InjectView(R.id.listView) ListView listView;
	@Inject private StayHookedAdapter listAdapter;
	
	/**
	 * Root view cached across onCreateView calls, together with the ListView inside it and any
	 * header and footer already added.
	 */
	private View view;
	private ImageAnimator imageSwitcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.label_stay_hooked));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view still attached to an old parent is detached so it can be returned again.
		// The else branch inflates a new view when there is no cached view or when the cached one
		// has no parent.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		} else {
			view = inflater.inflate(R.layout.fragment_stayhooked, container, false);
		}
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// Because the view may be reused, the ListView can already carry its header and footer,
		// and these calls then add nothing.
		initializeListHeader(inflater);
		initializeListFooter(inflater);
		
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
	}
	
	private void initializeListHeader(LayoutInflater inflater) {
		if (listView.getHeaderViewsCount() == 0) {
			// Kept in a field because onResume and onPause start and stop its animations. When the
			// header already exists, the earlier instance is kept.
			imageSwitcher = (ImageAnimator) inflater.inflate(R.layout.layout_stayhooked_header, listView, false);
			imageSwitcher.setImageResources(new int[] {
					R.drawable.stay_hooked_1,
					R.drawable.stay_hooked_2,
					R.drawable.stay_hooked_3,
					R.drawable.stay_hooked_4,
					R.drawable.stay_hooked_5,
					R.drawable.stay_hooked_6,
					R.drawable.stay_hooked_7,
					R.drawable.stay_hooked_8,
					R.drawable.stay_hooked_9,
					R.drawable.stay_hooked_10,
					R.drawable.stay_hooked_11,
					R.drawable.stay_hooked_12
			}, false);
			
			listView.addHeaderView(imageSwitcher);
		}
	}
	
	private void initializeListFooter(LayoutInflater inflater) {
		if (listView.getFooterViewsCount() == 0) {
			View footerView = inflater.inflate(R.layout.layout_stayhooked_footer, listView, false);
			// Each button's click is routed to this fragment, and onClick tells them apart by view
			// id.
			AQuery aQuery = new AQuery(footerView);

			aQuery.id(R.id.btn_facebook).clicked(this);
			aQuery.id(R.id.btn_twitter).clicked(this);
			aQuery.id(R.id.btn_youtube).clicked(this);
			aQuery.id(R.id.btn_instagram).clicked(this);
			aQuery.id(R.id.btn_privacy_policy).clicked(this);
			aQuery.id(R.id.btn_faq).clicked(this);
			listView.addFooterView(footerView);
		}
	}
	
	@Override
	public void onPause() {
		// Relies on imageSwitcher having been set by onViewCreated.
		imageSwitcher.stopAnimations();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		imageSwitcher.startAnimations();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		if (isValidListSelection(position)) {
			// List positions count header rows, so the header count is subtracted to get the
			// adapter index. With one header, tapping position 1 selects adapter item 0, and
			// position 0 is rejected by isValidListSelection.
			StayHookedAdapter.StayHookedMenuItem menuItem = (StayHookedAdapter.StayHookedMenuItem) listAdapter.getItem(position - listView.getHeaderViewsCount());
			switch (menuItem) {
			case News:
				handleLink(getString(R.string.url_yamaha_news));
				break;

			case MessageCenter:
				startActivity(new Intent(getActivity(), MessageCenterActivity.class));
				break;
				
			case BoatersLog:
				handleLink(getString(R.string.url_boaters_log));
				break;
				
			case YamahaOutboards:
				handleLink(getString(R.string.url_yamaha_outboards));
				break;

			default:
				break;
			}
		}
	}
	
	private boolean isValidListSelection(int position) {
		return (position >= listView.getHeaderViewsCount());
	}
	
	private void handleLink(String url) {
		// Every link opened from this screen is logged with its URL before the browser intent is
		// started.
		Map<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.flurry_event_param_name_link), url);
		
		MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_link), params);
		
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		// Social buttons log twice: once through handleLink, and once as a social event with the
		// selected URL. Privacy policy logs its own event without params, and FAQ is pushed as a
		// fragment without logging.
		Map<String, String> params = new HashMap<String, String>();
		switch (view.getId()) {
		case R.id.btn_facebook:
			params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.url_yamaha_facebook_feed));
			handleLink(getString(R.string.url_yamaha_facebook_feed));
			MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_social), params);
			break;

		case R.id.btn_twitter:
			params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.url_yamaha_twitter_feed));
			handleLink(getString(R.string.url_yamaha_twitter_feed));
			MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_social), params);
			break;
	
		case R.id.btn_youtube:
			params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.url_yamaha_youtube_feed));
			handleLink(getString(R.string.url_yamaha_youtube_feed));
			MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_social), params);
			break;
	
		case R.id.btn_instagram:
			params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.url_yamaha_instagram_feed));
			handleLink(getString(R.string.url_yamaha_instagram_feed));
			MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_social), params);
			break;
	
		case R.id.btn_privacy_policy:
			handleLink(getString(R.string.url_yamaha_privacy_policy));
			MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_privacy_policy));
			break;

		case R.id.btn_faq:
			FragmentManagerUtil.pushFragment(getActivity(), new FAQSFragment());
			break;

		default:
			break;
		}
	}


}
