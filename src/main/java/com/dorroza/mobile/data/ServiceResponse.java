/*
 * Records one completed HTTP call: its status, body text and the RestMethod that made it, plus
 * timing figures and the moment it was created. getAge and isExpired compare that moment with the
 * current clock and the method's cacheDuration. A cancelled flag can be set afterwards.
 */
package com.dorroza.mobile.data;

import android.util.Log;

import com.dorroza.mobile.API.RestMethod;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.http.StatusLine;

public class ServiceResponse implements Serializable{
	static final long serialVersionUID = 1L;
	private static final String TAG = "ServiceResponse";
	
	private long responseTime = -1;
	private long downloadTime = -1;
	private long totalTime = -1;
	/**
	 * Transient, so it is null after deserialization; statusCode keeps a plain int copy that
	 * survives.
	 */
	private transient StatusLine status;
	private StringBuilder content;
	private int statusCode;
	private RestMethod method;
	private boolean cancelled = false;
	private long creationDate = -1; // milliseconds
	
	public ServiceResponse(StatusLine status, StringBuilder response, RestMethod method) {
		this.status = status;
		this.content = response;
		this.method = method;
		// status must not be null, since its code is read here.
		statusCode = status.getStatusCode();
		creationDate = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * Takes three clock readings in call order: start 100, response 350 and download 900 give 250,
	 * 550 and 800. Until this is called, all three stay -1.
	 */
	public void setTime(long timeStart, long timeResponse, long timeDownload) {
		responseTime = timeResponse - timeStart;
		downloadTime = timeDownload - timeResponse;
		totalTime = timeDownload - timeStart;
	}
	
	public RestMethod getMethod() {
		return method;
	}
	
	public long getResponseTime() {
		return responseTime;
	}
	
	public long getDownloadTime() {
		return downloadTime;
	}
	
	public long getTotalTime() {
		return totalTime;
	}
	
	public StatusLine getStatusLine() {
		return status;
	}
	
	public StringBuilder getContent() {
		return content;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public long getCreationDate() {
		return creationDate;
	}
	
	public long getAge() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		return currentTime - creationDate;
	}
	
	public boolean isExpired() {
		// method must not be null. With DorrozaRestMethod's 1000, a response is expired once it
		// is more than one second old.
		return getAge() > getMethod().cacheDuration();
	}
	
	public void debugLog() {
		Log.d(TAG, String.format("%d", getStatusCode()));
		Log.d(TAG, getContent().toString());
		Log.d(TAG, String.format("ResponseTime: %d DownloadTime: %d Total: %d", getResponseTime(), getDownloadTime(), getTotalTime()));
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public boolean getCancelled() {
		return cancelled;
	}
}
