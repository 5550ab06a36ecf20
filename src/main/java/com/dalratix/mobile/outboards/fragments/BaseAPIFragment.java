package com.dalratix.mobile.outboards.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorroza.mobile.API.RestMethod;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;

/**
 * A screen that talks to DorrozaAPIService: bound while the fragment is started, with the
 * service's responses delivered to onServiceResponseReceived on the main thread (only those whose
 * method is an instance of the filter class, when one is set).
 */
public abstract class BaseAPIFragment extends BaseFragment {

	/** Null while the service is not bound. */
	protected DorrozaAPIService dorrozaService;

	private Class<? extends RestMethod> serviceResponseFilterClass;

	private final DorrozaAPIService.ServiceResponseListener responseListener = new DorrozaAPIService.ServiceResponseListener() {
		@Override
		public void onServiceResponse(ServiceResponse response) {
			if (serviceResponseFilterClass == null || serviceResponseFilterClass.isInstance(response.getMethod())) {
				onServiceResponseReceived(response);
			}
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			dorrozaService = ((DorrozaAPIService.LocalBinder) binder).getService();
			dorrozaService.addServiceResponseListener(responseListener);
			BaseAPIFragment.this.onServiceConnected(dorrozaService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dorrozaService = null;
			BaseAPIFragment.this.onServiceDisconnected();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		getActivity().bindService(new Intent(getActivity(), DorrozaAPIService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		if (dorrozaService != null) {
			dorrozaService.removeServiceResponseListener(responseListener);
			dorrozaService = null;
			onServiceDisconnected();
		}
		getActivity().unbindService(connection);
		super.onStop();
	}

	protected void setServiceResponseFilterClass(Class<? extends RestMethod> filterClass) {
		serviceResponseFilterClass = filterClass;
	}

	/**
	 * Shows the service error dialog; its Retry button runs retry.
	 */
	protected void handleError(ServiceResponse response, DialogInterface.OnClickListener retry) {
		AlertDialogUtil.showServiceError(getActivity(), retry);
	}

	protected abstract void onServiceConnected(DorrozaAPIService service);

	protected abstract void onServiceDisconnected();

	protected abstract void onServiceResponseReceived(ServiceResponse response);
}
