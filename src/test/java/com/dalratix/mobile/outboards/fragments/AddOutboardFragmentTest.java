/*
 * Drives the add-outboard screen inside the real main activity: each look-up types a PID, taps the
 * button and waits for the dialog that follows the progress dialog, then returns its message. The
 * test checks a blank PID, an unknown one and an unreachable API, and then that no outboard was
 * stored and the screen is still showing. It ends by checking that an answer to an unrelated
 * request on the shared apiService raises no new dialog here.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.api.FAQMethod;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dorroza.mobile.data.ServiceResponse;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddOutboardFragmentTest extends AppTestSupport {

	private MainSlidingMenuActivity activity;
	private AddOutboardFragment fragment;

	@Test
	public void emptyUnknownAndFailedLookUpsTellTheUserAndSaveNothing() throws Exception {
		activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		// Advances the main looper's clock by 300 ms so delayed tasks posted during setup run
		// before the fragment is pushed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		fragment = new AddOutboardFragment();
		FragmentManagerUtil.pushFragment(activity, fragment);
		// Runs the pending transaction so the fragment's view exists before lookUp reads its
		// widgets.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Enter the PID of your outboard.", lookUp("  "));
		assertEquals("No outboard was found for PID NOPE.", lookUp("NOPE"));
		// The port is bound only to learn a free number and is released when the block ends, so
		// the API base points at a local port with nothing listening and the look-up fails to
		// connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("outboards.api.base", "http://127.0.0.1:" + socket.getLocalPort() + "/outboards");
		}
		assertTrue(lookUp("OB1000101").contains("try again"));
		// None of the three look-ups may have stored an outboard.
		assertEquals(0, Controller.fetchOutboards(activity).size());
		assertTrue(fragment.isResumed());

		// Another screen's answer does not reach it.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// The listener collects every response from apiService, so waitUntil knows the FAQ request
		// has finished; the latest dialog must still be the same object afterwards.
		List<ServiceResponse> answered = new ArrayList<>();
		apiService.addServiceResponseListener(answered::add);
		apiService.scheduleRequest(new FAQMethod());
		waitUntil(() -> !answered.isEmpty());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Types the PID, taps Look Up and waits for the answer; returns the message shown, if any. */
	private String lookUp(String pid) throws Exception {
		// Captured before the click, so a dialog left by an earlier look-up is not taken as this
		// look-up's answer.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) fragment.getView().findViewById(R.id.pidEditText)).setText(pid);
		fragment.getView().findViewById(R.id.lookupButton).performClick();
		// The progress dialog shown meanwhile is an AlertDialog too.
		waitUntil(() -> !fragment.isAdded() || !(ShadowAlertDialog.getLatestAlertDialog() == before
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Returns null when the fragment is no longer added, which also ends the wait above
		// without a dialog to read.
		return !fragment.isAdded() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
