/*
 * Robolectric tests of how DorrozaAPIService schedules requests, caches responses and cancels
 * them, run against a ReplacementServer that is started once for the class from the stubs/data
 * folder. Before each test, setUp applies the server's system properties, creates a fresh service
 * and adds a listener that collects every response it gets. The run and await helpers then drive
 * the main looper until the expected number of responses has arrived.
 */
package com.dorroza.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalratix.mobile.outboards.api.FAQMethod;
import com.dalratix.mobile.outboards.api.PIDLookupMethod;
import com.dorroza.mobile.API.RestMethod;
import com.dorroza.mobile.data.ServiceResponse;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DorrozaAPIServiceTest {

	/**
	 * Static, so one server serves every test; it is started in startServer and stopped in
	 * stopServer.
	 */
	private static ReplacementServer server;
	private DorrozaAPIService service;
	/**
	 * The listener added in setUp appends to this list, and run clears it, so it holds only the
	 * responses of the latest run.
	 */
	private final List<ServiceResponse> responses = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start(0, new File("stubs/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		server.setSystemProperties();
		service = Robolectric.setupService(DorrozaAPIService.class);
		service.addServiceResponseListener(responses::add);
	}

	@After
	public void tearDown() {
		service.onDestroy();
		// System properties are shared by the whole JVM, so these are cleared to stop a value that
		// one test changed from reaching the next test.
		for (String p : new String[] {"dorroza.api.base", "outboards.api.base", "outboards.api.bulletins.base"}) System.clearProperty(p);
	}

	/** Schedules the methods and waits until all their responses reached the listener. */
	private List<ServiceResponse> run(RestMethod... methods) throws InterruptedException {
		responses.clear();
		for (RestMethod m : methods) service.scheduleRequest(m);
		return await(methods.length);
	}

	private List<ServiceResponse> await(int count) throws InterruptedException {
		// The loop idles Robolectric's main looper so that work posted to it can run. It sleeps
		// briefly between passes and gives up after 10 seconds; the assertEquals then fails with
		// the count reached.
		long end = System.currentTimeMillis() + 10000;
		while (responses.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(count, responses.size());
		// Returns a copy, so the list a caller holds is not emptied by the next run.
		return new ArrayList<>(responses);
	}

	@Test
	public void cacheKeepsSuccessfulResponsesByEqualMethods() throws Exception {
		assertNull(service.getCachedResponse(new FAQMethod()));
		ServiceResponse first = run(new FAQMethod()).get(0);
		// Another instance of an equal method finds the kept response, fresh for an hour.
		ServiceResponse cached = service.getCachedResponse(new FAQMethod());
		assertSame(first, cached);
		assertFalse(cached.isExpired());
		// A new response of an equal method replaces it.
		ServiceResponse second = run(new FAQMethod()).get(0);
		assertSame(second, service.getCachedResponse(new FAQMethod()));
		assertNotSame(first, second);
		// Methods with no cache duration are kept but always expired; failures are not kept.
		run(new PIDLookupMethod("OB1000101"), new PIDLookupMethod("NOPE"));
		assertTrue(service.getCachedResponse(new PIDLookupMethod("OB1000101")).isExpired());
		assertNull(service.getCachedResponse(new PIDLookupMethod("NOPE")));
		// A PID that was never requested also gives null.
		assertNull(service.getCachedResponse(new PIDLookupMethod("OB1000103")));
	}

	@Test
	public void cancelledRequestArrivesMarkedAndIsNotKept() throws Exception {
		service.scheduleRequest(new FAQMethod());
		service.cancelRequest(new FAQMethod());
		// The request is cancelled before the looper is idled, yet exactly one response still
		// arrives, marked as cancelled.
		ServiceResponse cancelled = await(1).get(0);
		assertTrue(cancelled.getCancelled());
		assertNull(service.getCachedResponse(new FAQMethod()));
		// The cancel applies only to requests already scheduled.
		service.cancelRequest(new FAQMethod());
		assertFalse(run(new FAQMethod()).get(0).getCancelled());
	}

	@Test
	public void failedConnectionYieldsNon200Response() throws Exception {
		int closedPort;
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening
		// there, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("outboards.api.base", "http://127.0.0.1:" + closedPort + "/outboards");
		ServiceResponse failed = run(new FAQMethod()).get(0);
		assertTrue(failed.getStatusCode() != 200);
		// A failed request comes back with empty content rather than null.
		assertEquals("", failed.getContent().toString());
		assertTrue(failed.getMethod() instanceof FAQMethod);
		assertNull(service.getCachedResponse(new FAQMethod()));
	}
}
