/*
 * Shows a full-screen simulated incoming call for a message. The caller name, status text and
 * video come from intent extras that buildBundle produces, and onCreate also starts the device's
 * default ringtone and marks the message read. Accepting stops the ringtone and starts the video,
 * while declining stops it and closes the screen. Video preparation and acceptance can happen in
 * either order, so two shared flags let callAccepted and the prepared listener each finish the
 * switch to the connected state. The screen also closes when the video ends.
 */
package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belmenia.R;

public final class FakePhoneCallActivity extends Activity {
    /**
     * These keys are written by buildBundle and read back in onCreate, so renaming a key on one
     * side only leaves that field null on the call screen.
     */
    protected static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.fpc.MESSAGE_ID";
    protected static final String EXTRA_VIDEO = "com.belmenia.sdk.fpc.VIDEOURI";
    protected static final String EXTRA_CALLER_NAME = "com.belmenia.sdk.fpc.CALLER_NAME";
    protected static final String EXTRA_INCOMING_TEXT = "com.belmenia.sdk.fpc.INCOMING_TEXT";
    private static final String TAG = "FakePhoneCallActivity";
    private Ringtone ringtone;
    private ImageButton callAcceptButton;
    private VideoView videoView;
    private TextView callStatusTextView;
    private ImageView gradientImageView;
    /**
     * Both flags only ever go from false to true. Accept-then-prepare shows "connecting" and lets
     * onPrepared complete the switch, while prepare-then-accept switches at once in callAccepted.
     */
    private boolean isVideoPrepared = false;
    private boolean hasAcceptedCall = false;

    /**
     * Maps the message title to the caller name, its media URL to the video and its text to the
     * status line. The returned bundle is meant to be attached to the intent that starts this
     * activity.
     */
    protected static Bundle buildBundle(Message message) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(EXTRA_MESSAGE_ID, message.getMessageID());
        bundle.putCharSequence(EXTRA_CALLER_NAME, message.getTitle());
        bundle.putCharSequence(EXTRA_VIDEO, message.getMediaURL());
        bundle.putCharSequence(EXTRA_INCOMING_TEXT, message.getText());

        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carnival_activity_phone_call);

        // These defaults apply only when the intent carries no extras at all. A missing key makes
        // getString return null, which the isEmpty checks treat as empty and markAsRead skips.
        String videoURIString = "";
        String callerNameLabelText = "";
        String messageId = null;
        String incomingText = "";

        setupActionBar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callerNameLabelText = extras.getString(EXTRA_CALLER_NAME);
            videoURIString = extras.getString(EXTRA_VIDEO);
            messageId = extras.getString(EXTRA_MESSAGE_ID);
            incomingText = extras.getString(EXTRA_INCOMING_TEXT);
        }

        TextView callerNameTextView = (TextView) findViewById(R.id.callerNameTextView);
        ImageButton declineButton = (ImageButton) findViewById(R.id.callDeclineButton);
        callStatusTextView = (TextView) findViewById(R.id.callStatusTextView);
        callAcceptButton = (ImageButton) findViewById(R.id.callAcceptButton);
        gradientImageView = (ImageView) findViewById(R.id.gradientImageView);
        videoView = (VideoView) findViewById(R.id.videoView);

        // An empty or absent text keeps the status string from the layout.
        if(!TextUtils.isEmpty(incomingText)) {
            callStatusTextView.setText(incomingText);
        }

        // Listeners are set before setVideoURI, so they are in place when preparation begins.
        videoView.setOnPreparedListener(new CallOnPreparedListener());
        videoView.setOnCompletionListener(new CallOnCompletionListener());

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRingtone();
                finish();
            }
        });

        // Pick up on a call!
        callAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAccepted();
            }
        });

        callerNameTextView.setText(callerNameLabelText);

        // Without a URI nothing is prepared and onPrepared never fires, so an accepted call stays
        // on the connecting status until it is declined.
        if (!TextUtils.isEmpty(videoURIString)) {
            videoView.setVideoURI(Uri.parse(videoURIString));
        }

        // Force incoming call to be in portrait mode only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        playRingtone();

        // The read mark is queued on the shared executor rather than run here, so onCreate does
        // not wait for the request.
        markAsRead(messageId);
    }

    private void markAsRead(String messageId) {
        if (messageId != null) {
            RequestRunnable.PostMessageMarkAsReadRunnable runnable = new RequestRunnable.PostMessageMarkAsReadRunnable(messageId);
            Carnival.getInstance().getExecutorQueue().submit(runnable);
        }
    }

    /**
     * Hide the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Make sure we're running on Honeycomb or higher to use ActionBar APIs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Don't provide a menu.
        return false;
    }

    private void playRingtone() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
        // A device with no default ringtone gives null, and the call rings silently.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Hiding the accept button prevents a second accept. The ringtone is stopped before playback
     * so the two sounds do not overlap.
     */
    private void callAccepted() {
        hasAcceptedCall = true;
        if(!isVideoPrepared) {
            callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connecting));
            callAcceptButton.setVisibility(View.GONE);
        }
        else {
            callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connected));
            callAcceptButton.setVisibility(View.GONE);
            gradientImageView.setVisibility(View.GONE);
        }

        stopRingtone();
        videoView.start();
    }

    /**
     * Leaving the screen silences the ringtone, and returning does not restart it, because
     * playRingtone runs only from onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRingtone();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    private class CallOnPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            isVideoPrepared = true;
            if(hasAcceptedCall){
                callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connected));
                gradientImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reaching the end of the video ends the call and closes the screen.
     */
    private class CallOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stopRingtone();
            finish();
        }
    }
}
