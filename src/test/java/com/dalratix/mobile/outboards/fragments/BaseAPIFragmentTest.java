package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;

import com.dalratix.mobile.outboards.api.FAQMethod;
import com.dalratix.mobile.outboards.api.PIDLookupMethod;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.activity.RoboFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseAPIFragmentTest {

    public static class ClientFragment extends BaseAPIFragment {
        DorrozaAPIService connectedWith;
        boolean disconnected;
        final List<ServiceResponse> received = new ArrayList<>();

        @Override
        protected void onServiceConnected(DorrozaAPIService service) {
            assertSame(service, dorrozaService);
            connectedWith = service;
        }

        @Override
        protected void onServiceDisconnected() {
            disconnected = true;
        }

        @Override
        protected void onServiceResponseReceived(ServiceResponse response) {
            received.add(response);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("outboards.api.base");
    }

    @Test
    public void boundWhileStartedAndReceivesOnlyFilteredResponses() throws Exception {
        // Every request fails at once (closed port); failed responses are delivered all the same.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("outboards.api.base", "http://127.0.0.1:" + socket.getLocalPort() + "/outboards");
        }
        DorrozaAPIService service = Robolectric.setupService(DorrozaAPIService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DorrozaAPIService.class), service.onBind(null));
        ActivityController<RoboFragmentActivity> controller = Robolectric.buildActivity(RoboFragmentActivity.class).setup();
        ClientFragment fragment = new ClientFragment();
        fragment.setServiceResponseFilterClass(FAQMethod.class);
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "client").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, fragment.connectedWith);

        List<ServiceResponse> all = new ArrayList<>();
        service.addServiceResponseListener(all::add);
        service.scheduleRequest(new PIDLookupMethod("OB1000101"));
        service.scheduleRequest(new FAQMethod());
        long end = System.currentTimeMillis() + 10000;
        while (all.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(2, all.size());
        assertEquals(1, fragment.received.size());
        ServiceResponse failed = fragment.received.get(0);
        assertTrue(failed.getMethod() instanceof FAQMethod);

        // handleError offers a retry.
        final boolean[] retried = {false};
        fragment.handleError(failed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retried[0] = true;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retried[0]);

        controller.pause().stop();
        assertNull(fragment.dorrozaService);
        assertTrue(fragment.disconnected);
        service.onDestroy();
    }
}
