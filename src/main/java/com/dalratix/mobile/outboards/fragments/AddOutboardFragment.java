/*
 * Screen that reads a PID, schedules a PIDLookupMethod on the bound service and passes the parsed
 * Outboard to the host activity. onAttach casts the activity to the handler, and onCreate sets the
 * title, the layout and the response filter, so only PID-lookup responses arrive here. The button
 * and the keyboard's Done action both call lookUp, which shows a cancellable progress dialog;
 * onServiceResponseReceived closes it and branches on the status code. The pid field is shared
 * between lookUp and the not-found message.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.api.PIDLookupMethod;
import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Looks an outboard up by the PID the user types and hands the outboard found to the host
 * activity, which must implement AddOutboardActionHandler. The look-up is possible while the
 * service is bound.
 */
public class AddOutboardFragment extends BaseAPIFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	public interface AddOutboardActionHandler {
		void handleOutboardFound(Outboard outboard);
	}

	@InjectView(R.id.pidEditText) private EditText pidEditText;
	@InjectView(R.id.lookupButton) private Button lookupButton;
	private AddOutboardActionHandler handler;
	private ProgressDialog progressDialog;
	/**
	 * Trimmed text of the latest look-up, used to fill the not-found message.
	 */
	private String pid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a wrong host fail as soon as the fragment attaches, not when an
			// outboard is found.
			handler = (AddOutboardActionHandler) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddOutboardActionHandler");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.label_add_outboard));
		setServiceResponseFilterClass(PIDLookupMethod.class);
		setViewResource(R.layout.fragment_add_outboard);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lookupButton.setOnClickListener(this);
		pidEditText.setOnEditorActionListener(this);
	}

	@Override
	protected void onServiceConnected(DorrozaAPIService service) {
		// lookUp calls dorrozaService, which is null while unbound, so the button is enabled only
		// between connect and disconnect.
		lookupButton.setEnabled(true);
	}

	@Override
	protected void onServiceDisconnected() {
		lookupButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		lookUp();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The enabled check keeps the Done key from looking up while the service is unbound; other
		// actions return false and get the default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE && lookupButton.isEnabled()) {
			lookUp();
			return true;
		}
		return false;
	}

	private void lookUp() {
		pid = pidEditText.getText().toString().trim();
		// A PID of only spaces trims to empty and shows the error without sending a request.
		if (pid.length() == 0) {
			AlertDialogUtil.showError(getActivity(), getString(R.string.add_outboard_msg_empty_pid));
			return;
		}
		dismissKeyboard();
		final PIDLookupMethod method = new PIDLookupMethod(pid);
		// Cancelling the dialog cancels the request; its response then arrives marked cancelled.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.label_loading_please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dorrozaService.cancelRequest(method);
					}
				});
		dorrozaService.scheduleRequest(method);
	}

	@Override
	protected void onServiceResponseReceived(ServiceResponse response) {
		// Closed first, so it also goes away for cancelled and failed responses.
		dismissProgressDialog(progressDialog);
		// A cancelled response still comes through the service and is ignored here.
		if (response.getCancelled())
			return;

		if (response.getStatusCode() == 200) {
			Outboard outboard;
			try {
				outboard = parseOutboard(response.getContent().toString());
			} catch (JSONException e) {
				AlertDialogUtil.showParseError(getActivity());
				return;
			}
			handler.handleOutboardFound(outboard);
		} else if (response.getStatusCode() == 404) {
			// 404 means no outboard has that PID; the message shows the PID that was looked up.
			AlertDialogUtil.showError(getActivity(), getString(R.string.add_outboard_msg_not_found, pid));
		} else {
			handleError(response, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry runs lookUp again, which rereads the text field rather than reusing
					// pid.
					lookUp();
				}
			});
		}
	}

	/**
	 * The PID-lookup answer (dates in unix seconds, as dateformat=unix asks) as an Outboard. The
	 * answer has no nickname, so the outboard starts with its model's name. A JSON null reads as
	 * the text "null", which Boat shows as empty.
	 */
	private static Outboard parseOutboard(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// A missing key or a wrong type throws JSONException, which the caller shows as a parse
		// error.
		JSONObject boatObject = object.getJSONObject("boat");
		Boat boat = new Boat();
		boat.setBoatLine(boatObject.getString("boat_line"));
		boat.setHullId(boatObject.getString("hull_id"));
		boat.setModel(boatObject.getString("model"));
		boat.setBreakInId(boatObject.getString("breakin_id"));

		Outboard outboard = new Outboard();
		outboard.setPid(object.getString("pid"));
		outboard.setModel(object.getString("model"));
		outboard.setNickname(outboard.getModel());
		outboard.setOwnerName(object.getString("owner_name"));
		// Seconds are multiplied as long into milliseconds, e.g. 1500 becomes 1500000.
		outboard.setFactoryWarrantyStart(new Date(object.getLong("factory_warranty_start") * 1000));
		outboard.setFactoryWarrantyExp(new Date(object.getLong("factory_warranty_end") * 1000));
		outboard.setHasYESWarranty(object.getBoolean("has_yes_warranty"));
		outboard.setYesStartDate(new Date(object.getLong("yes_start_date") * 1000));
		outboard.setYesEndDate(new Date(object.getLong("yes_end_date") * 1000));
		outboard.setDealerDorrozaId(object.getInt("dealer_id"));
		outboard.setDealerDisplayName(object.getString("dealer_name"));
		outboard.setBoat(boat);
		return outboard;
	}
}
