package com.belmenia.sdk;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** For the app's own tests: the app's SDK on the stand-in server, started afresh before each test. */
public abstract class AppSdk {
    protected static SdkServer sdkServer;

    @BeforeClass
    public static void startSdkServer() throws Exception {
        sdkServer = SdkServer.start(0);
    }

    @AfterClass
    public static void stopSdkServer() {
        sdkServer.stop();
    }

    @Before
    public void startSdk() throws Exception {
        start(RuntimeEnvironment.getApplication(), sdkServer);
    }

    @After
    public void stopSdk() {
        Carnival.stopEngine();
    }

    /** Points the SDK at the server and starts the app's engine afresh; the device registers. */
    static void start(Application app, SdkServer server) throws Exception {
        // Every test's Application starts the engine; its worker (retrying registration) is
        // stopped and waited for, so that it cannot recreate the instance under the new start.
        RunnableExecutor previous = Carnival.getInstance().getExecutorQueue();
        Global.setBaseURL(server.baseUrl());
        Carnival.stopEngine();
        previous.shutdownNow();
        previous.awaitTermination(10, TimeUnit.SECONDS);
        Carnival.stopEngine();
        app.onCreate();
        drain();
    }

    public static void drain() throws Exception {
        SdkTestSupport.drain();
    }

    /** This device's messages on the server. */
    public static JSONObject onServer(SdkServer server) throws Exception {
        return server.device(new Device().getDeviceId());
    }
}
