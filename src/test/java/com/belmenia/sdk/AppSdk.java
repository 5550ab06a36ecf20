package com.belmenia.sdk;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdkserver.SdkServer;

/** For the app's own tests: the app's SDK on the stand-in server, set up as SdkTestSupport does it. */
public final class AppSdk {
    private AppSdk() {
    }

    /** Points the SDK at the server and starts the app's engine afresh; the device registers. */
    public static void start(Application app, SdkServer server) throws Exception {
        // As in SdkTestSupport: the engine the Application started is stopped and its worker
        // waited for, so that it cannot recreate the instance under the new start.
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

    public static void stop() {
        Carnival.stopEngine();
    }
}
