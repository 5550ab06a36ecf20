/*
 * Shows one titled section of FAQ entries as an expandable list, and logs an analytics event
 * naming the question whenever a question row is tapped. newInstance packs the entries and the
 * title into the arguments bundle. onCreate unpacks them, and onCreateView builds the list, adding
 * a spacing header before the adapter is attached.
 */
package com.dalratix.mobile.outboards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.FAQAdapter;
import com.dalratix.mobile.outboards.data.model.FAQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FAQSectionFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener {

    public static final String ARG_FAQS = "com.dalratix.mobile.outboards.fragments.FAQSectionFragment.arg_faqs";
    public static final String ARG_TITLE = "com.dalratix.mobile.outboards.fragments.FAQSectionFragment.arg_title";

    private ExpandableListView listView;
    private FAQAdapter listAdapter;
    private ArrayList<FAQ> faqs;

    /**
     * Use this factory rather than the constructor, because onCreate reads both argument keys. The
     * entry list is stored as a Serializable so the system can recreate the fragment from its
     * arguments.
     */
    public static FAQSectionFragment newInstance(ArrayList<FAQ> faqs, String title) {
        FAQSectionFragment fragment = new FAQSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FAQS, faqs);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getArguments().getString(ARG_TITLE));
        faqs = (ArrayList<FAQ>) getArguments().getSerializable(ARG_FAQS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        listView = (ExpandableListView) inflater.inflate(R.layout.fragment_faqsection, container, false);
        View spacingHeader = inflater.inflate(R.layout.listitem_spacing_header, listView, false);
        // The header is added before initializeListView sets the adapter, because older Android
        // list views throw if a header is added after setAdapter.
        listView.addHeaderView(spacingHeader);
        initializeListView();
        return listView;
    }

    private void initializeListView() {
        listAdapter = new FAQAdapter(getActivity());
        listAdapter.setFAQs(faqs);
        listView.setAdapter(listAdapter);
        listView.setOnGroupClickListener(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.flurry_event_param_name_question), listAdapter.getGroup(groupPosition).toString());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_faq_section), params);
        // Returning false leaves the click unhandled, so the list still expands or collapses the
        // group after the event is logged.
        return false;
    }

}
