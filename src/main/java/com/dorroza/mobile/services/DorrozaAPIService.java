package com.dorroza.mobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorroza.mobile.API.RestMethod;
import com.dorroza.mobile.data.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Bound service that runs RestMethods off the main thread and hands every response to the
 * registered listeners on the main thread. Successful responses are kept for getCachedResponse;
 * whether a kept response is still fresh is for the caller to ask (ServiceResponse.isExpired).
 * Lookups compare the methods with equals.
 */
public class DorrozaAPIService extends Service {

	/** Receives every response, on the main thread. */
	public interface ServiceResponseListener {
		void onServiceResponse(ServiceResponse response);
	}

	public class LocalBinder extends Binder {
		public DorrozaAPIService getService() {
			return DorrozaAPIService.this;
		}
	}

	/** A scheduled method; cancelRequest marks it, delivery reads the mark. Main thread only. */
	private static class PendingRequest {
		final RestMethod method;
		boolean cancelled;

		PendingRequest(RestMethod method) {
			this.method = method;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final ArrayList<ServiceResponseListener> listeners = new ArrayList<ServiceResponseListener>();
	private final ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
	private final ArrayList<ServiceResponse> cache = new ArrayList<ServiceResponse>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	public void addServiceResponseListener(ServiceResponseListener listener) {
		listeners.add(listener);
	}

	public void removeServiceResponseListener(ServiceResponseListener listener) {
		listeners.remove(listener);
	}

	public void scheduleRequest(final RestMethod method) {
		final PendingRequest request = new PendingRequest(method);
		pendingRequests.add(request);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final ServiceResponse response = execute(method);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(request, response);
					}
				});
			}
		});
	}

	/**
	 * The kept response of an equal method, expired or not; null when none is kept.
	 */
	public ServiceResponse getCachedResponse(RestMethod method) {
		synchronized (cache) {
			for (ServiceResponse response : cache) {
				if (response.getMethod().equals(method)) return response;
			}
		}
		return null;
	}

	/**
	 * The response of each scheduled, undelivered equal method arrives marked cancelled.
	 */
	public void cancelRequest(RestMethod method) {
		for (PendingRequest request : pendingRequests) {
			if (request.method.equals(method)) request.cancelled = true;
		}
	}

	private ServiceResponse execute(RestMethod method) {
		HttpClient client = new DefaultHttpClient();
		long timeStart = System.currentTimeMillis();
		ServiceResponse response;
		try {
			HttpResponse httpResponse = client.execute(method.getRequest());
			long timeResponse = System.currentTimeMillis();
			StringBuilder content = new StringBuilder(httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			response = new ServiceResponse(httpResponse.getStatusLine(), content, method);
			response.setTime(timeStart, timeResponse, System.currentTimeMillis());
		} catch (IOException e) {
			// No HTTP status at all: status 0, so the callers' error paths run.
			response = new ServiceResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 0, e.toString()), new StringBuilder(), method);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	private void deliver(PendingRequest request, ServiceResponse response) {
		pendingRequests.remove(request);
		response.setCancelled(request.cancelled);
		if (!request.cancelled && response.getStatusCode() == 200) {
			synchronized (cache) {
				for (Iterator<ServiceResponse> it = cache.iterator(); it.hasNext();) {
					if (it.next().getMethod().equals(response.getMethod())) it.remove();
				}
				cache.add(response);
			}
		}
		for (ServiceResponseListener listener : new ArrayList<ServiceResponseListener>(listeners)) {
			listener.onServiceResponse(response);
		}
	}
}
