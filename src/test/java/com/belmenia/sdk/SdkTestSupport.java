/*
 * Shared setup for the SDK tests: one server per test class, a freshly started engine per test,
 * and helpers that wait for queued work and read the device's record back. Tests call drain()
 * after SDK calls and capture callbacks in Result.
 */
package com.belmenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The SDK's tests run against the stand-in server; before each one the app starts the engine
 * afresh (OutboardsApplication.onCreate) and the device registers.
 */
abstract class SdkTestSupport {
    /**
     * Static because it spans every test of the class; port 0 lets the system pick a free port.
     */
    static SdkServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSdk.start(app, server);
    }

    @After
    public void stopApp() {
        // Stopping here lets the next test's startApp start the engine from scratch.
        Carnival.stopEngine();
    }

    /** Waits for the request queue (and what its handlers queue), then runs the main looper. */
    static void drain() throws Exception {
        // Handlers running on the main looper may queue more requests, which post more callbacks;
        // three rounds cover chains up to that depth.
        for (int i = 0; i < 3; i++) {
            Carnival.getInstance().getExecutorQueue().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static JSONObject onServer() throws Exception {
        // Returns the server's whole record for the stored device id, with device, messages,
        // events and locations at the top level.
        return server.device(new Device().getDeviceId());
    }

    /** What one of Carnival's handlers was given. */
    static class Result<T> implements Carnival.CarnivalHandler<T>, Carnival.TagsHandler, Carnival.AttributesHandler,
            Carnival.MessagesHandler, Carnival.MessagesReadHandler, Carnival.MessageDeletedHandler {
        /**
         * Volatile because handlers may run on another thread while the test thread reads; on
         * failure ok stays false and only error is set.
         */
        volatile boolean ok;
        volatile Object value;
        volatile Error error;

        @Override
        public void onSuccess(T response) {
            value = response;
            ok = true;
        }

        @Override
        public void onSuccess(List<String> response) {
            value = response;
            ok = true;
        }

        @Override
        public void onSuccess(ArrayList<Message> response) {
            value = response;
            ok = true;
        }

        @Override
        public void onSuccess() {
            ok = true;
        }

        @Override
        public void onFailure(Error error) {
            this.error = error;
        }
    }
}
