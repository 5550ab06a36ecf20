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
import com.dalratix.mobile.outboards.api.PerformanceBulletinFilterSetMethod;
import com.dalratix.mobile.outboards.api.PerformanceBulletinMethod;
import com.dalratix.mobile.outboards.api.PerformanceBulletinSearchMethod;
import com.dalratix.mobile.outboards.data.FAQParser;
import com.dalratix.mobile.outboards.data.FAQSection;
import com.dalratix.mobile.outboards.data.PerformanceBulletinFilterSetParser;
import com.dalratix.mobile.outboards.data.model.BulletinsSearchParser;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Filter;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Subsection.SelectionType;
import com.dorroza.mobile.API.DorrozaRestMethod;
import com.dorroza.mobile.API.LocationSearchMethod;
import com.dorroza.mobile.API.RestMethod;
import com.google.android.gms.maps.model.LatLng;
import com.dorroza.mobile.data.ServiceResponse;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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

    private static ReplacementServer server;
    private DorrozaAPIService service;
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
        for (String p : new String[] {"dorroza.api.base", "outboards.api.base", "outboards.api.bulletins.base"}) System.clearProperty(p);
    }

    /** Schedules the methods and waits until all their responses reached the listener. */
    private List<ServiceResponse> run(RestMethod... methods) throws InterruptedException {
        responses.clear();
        for (RestMethod m : methods) service.scheduleRequest(m);
        return await(methods.length);
    }

    private List<ServiceResponse> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (responses.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, responses.size());
        return new ArrayList<>(responses);
    }

    /** The ids of the dealers in a search response, in their order. */
    private List<Integer> dealerIds(ServiceResponse response) throws Exception {
        assertEquals(200, response.getStatusCode());
        JSONArray array = new JSONArray(response.getContent().toString());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) ids.add(Dealer.from(array.getJSONObject(i)).getId());
        return ids;
    }

    @Test
    public void dealerSearchesAndDetail() throws Exception {
        // Within 100 miles, nearest first; page_size limits the count.
        LocationSearchMethod near = LocationSearchMethod.distanceBased(100, new LatLng(42.5, -83.25), "KEY");
        assertEquals(Arrays.asList(1001, 1002, 1005, 1003), dealerIds(run(near).get(0)));
        near.addQuery(LocationSearchMethod.PARAM_PAGE_SIZE, "2");
        assertEquals(Arrays.asList(1001, 1002), dealerIds(run(near).get(0)));
        assertEquals(Arrays.asList(1008), dealerIds(run(LocationSearchMethod.postalBased("33301-1234", "KEY")).get(0)));
        assertEquals(Arrays.asList(), dealerIds(run(LocationSearchMethod.postalBased("10001", "KEY")).get(0)));
        assertEquals(Arrays.asList(1005, 1006, 1007), dealerIds(run(LocationSearchMethod.stateBased("OH", "KEY")).get(0)));
        assertEquals(Arrays.asList(1007), dealerIds(run(LocationSearchMethod.keywordBased("marine supply", "KEY")).get(0)));

        ServiceResponse detail = run(new DorrozaRestMethod(DorrozaRestMethod.Endpoint.Location, DorrozaRestMethod.HttpMethod.Get, "KEY")
                .addQuery("id", "1003").addQuery("format", "json")).get(0);
        assertEquals(200, detail.getStatusCode());
        Dealer dealer = Dealer.from(new JSONObject(detail.getContent().toString()));
        assertEquals("Saginaw Bay Boats", dealer.getName());
        assertEquals("service@saginawbayboats.example.com", dealer.getEmail());
        assertEquals(Arrays.asList("Outboards", "Parts and Accessories", "Boats"), dealer.getProductsAndServices());
        assertTrue(dealer.getCertifications().contains("Master Technician"));
        assertTrue(dealer.getTimesets().get(0).isActive());
        assertEquals(404, run(new DorrozaRestMethod(DorrozaRestMethod.Endpoint.Location, DorrozaRestMethod.HttpMethod.Get, "KEY")
                .addQuery("id", "999").addQuery("format", "json")).get(0).getStatusCode());
    }

    @Test
    public void bulletinFilterSetSearchAndOneBulletin() throws Exception {
        ServiceResponse filterSet = run(new PerformanceBulletinFilterSetMethod()).get(0);
        assertEquals(200, filterSet.getStatusCode());
        PerformanceBulletinFilters filters = PerformanceBulletinFilterSetParser.parse(filterSet.getContent().toString());
        PerformanceBulletinFilters.Subsection manufacturers = filters.getSections().get(1).getSubsections().get(0);
        assertEquals("Boat Manufacturer", filters.getSections().get(1).getName());
        assertEquals(SelectionType.SINGLE_SELECT, manufacturers.getSelectionType());
        assertEquals("Northwind Boats", manufacturers.getFilters().get(0).getValue());
        assertEquals("Boats", filters.getSections().get(0).getName());
        assertEquals(SelectionType.MULTI_SELECT, filters.getSections().get(0).getSubsections().get(0).getSelectionType());
        assertEquals("Outboard Families", filters.getSections().get(2).getName());
        assertEquals(4, filters.getSections().get(2).getSubsections().size());

        // Manufacturer 101 with boat type Bass or Pontoon: three bulletins, two per page.
        HashSet<Filter> types = new HashSet<>(Arrays.asList(new Filter("201", "Bass"), new Filter("203", "Pontoon")));
        PerformanceBulletinSearchMethod search = new PerformanceBulletinSearchMethod(manufacturers.getFilters().get(0), types, new HashSet<Filter>(), 1, 2);
        String page = run(search).get(0).getContent().toString();
        assertEquals(3, (int) BulletinsSearchParser.parseTotalNumber(page));
        assertEquals("PB-0101", BulletinsSearchParser.parsePage(page).get(0).getYpbNumber());
        search.incrementPageNumber();
        page = run(search).get(0).getContent().toString();
        assertEquals(1, BulletinsSearchParser.parsePage(page).size());
        assertEquals("PB-0109", BulletinsSearchParser.parsePage(page).get(0).getYpbNumber());
        // Every chosen group must match: adding the 150-250 HP range leaves one.
        HashSet<Filter> hp = new HashSet<>(Arrays.asList(new Filter("303", "150-250 HP")));
        page = run(new PerformanceBulletinSearchMethod(null, types, hp, 1, 100)).get(0).getContent().toString();
        assertEquals(1, (int) BulletinsSearchParser.parseTotalNumber(page));
        assertEquals("PB-0102", BulletinsSearchParser.parsePage(page).get(0).getYpbNumber());

        ServiceResponse one = run(new PerformanceBulletinMethod("PB-0104")).get(0);
        PerformanceBulletin bulletin = BulletinsSearchParser.parseFirstBulletin(one.getContent().toString());
        assertEquals("SP 32 Offshore", bulletin.getBoatModel());
        assertEquals(2, bulletin.getNumberOfEngines());
        HttpURLConnection image = (HttpURLConnection) new URL(bulletin.getManufacturerDetails().getLogoUrl()).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        assertEquals(404, run(new PerformanceBulletinMethod("PB-9999")).get(0).getStatusCode());
    }

    @Test
    public void faqAndPidLookup() throws Exception {
        ServiceResponse faq = run(new FAQMethod()).get(0);
        assertEquals(200, faq.getStatusCode());
        assertTrue(faq.getMethod() instanceof FAQMethod);
        ArrayList<FAQSection> sections = FAQParser.parseFAQSections(new JSONArray(faq.getContent().toString()));
        assertEquals(4, sections.size());
        assertEquals("Maintenance", sections.get(0).getTitle());
        assertTrue(faq.getTotalTime() >= 0);

        ServiceResponse found = run(new PIDLookupMethod("ob 1000102")).get(0);
        assertEquals(200, found.getStatusCode());
        JSONObject outboard = new JSONObject(found.getContent().toString());
        assertEquals("OB1000102", outboard.getString("pid"));
        assertEquals(1009, outboard.getInt("dealer_id"));
        assertEquals("Gulf Coast Marine", outboard.getString("dealer_name"));
        assertEquals(1710460800L, outboard.getLong("factory_warranty_start"));
        assertEquals(0L, outboard.getLong("yes_end_date"));
        assertEquals("B4", outboard.getJSONObject("boat").getString("breakin_id"));

        assertEquals(404, run(new PIDLookupMethod("NOPE")).get(0).getStatusCode());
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
        assertNull(service.getCachedResponse(new PIDLookupMethod("OB1000103")));
    }

    @Test
    public void cancelledRequestArrivesMarkedAndIsNotKept() throws Exception {
        service.scheduleRequest(new FAQMethod());
        service.cancelRequest(new FAQMethod());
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
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("outboards.api.base", "http://127.0.0.1:" + closedPort + "/outboards");
        ServiceResponse failed = run(new FAQMethod()).get(0);
        assertTrue(failed.getStatusCode() != 200);
        assertEquals("", failed.getContent().toString());
        assertTrue(failed.getMethod() instanceof FAQMethod);
        assertNull(service.getCachedResponse(new FAQMethod()));
    }
}
