package com.dalratix.mobile.outboards;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.dorroza.mobile.services.DorrozaAPIService;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * The screens' tests run the app against the replacement server on loopback, with
 * DorrozaAPIService bound as the system would bind it.
 */
public abstract class AppTestSupport {
    protected static ReplacementServer server;
    protected Application app;
    protected DorrozaAPIService apiService;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0, new File("stubs/data"));
        server.setSystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("dorroza.api.base");
        System.clearProperty("outboards.api.base");
        System.clearProperty("outboards.api.bulletins.base");
    }

    @Before
    public void bindApiService() {
        app = RuntimeEnvironment.getApplication();
        apiService = Robolectric.setupService(DorrozaAPIService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DorrozaAPIService.class), apiService.onBind(null));
    }

    /**
     * Runs the main looper until the condition holds (background requests post their answers to
     * it); the looper's clock moves on with real time, so delayed posts run too.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }
}
