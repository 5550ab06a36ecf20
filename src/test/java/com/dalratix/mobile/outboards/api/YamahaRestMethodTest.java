/*
 * Checks the URLs that the REST method classes build, against a base address they are expected to
 * share, and how method objects compare. Fixed requests are checked whole; the bulletin search,
 * whose boat-type parameters come from a HashSet in no set order, is checked by prefix, contents
 * and suffix, paging included.
 */
package com.dalratix.mobile.outboards.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Filter;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class YamahaRestMethodTest {

    private static final String BASE = "https://service.example/outboards/";

    @Test
    public void fixedUrls() {
        assertEquals(BASE + "faqs.json", new FAQMethod().getRequest().getURI().toString());
        assertEquals(BASE + "v2/performanceBulletins/filter/", new PerformanceBulletinFilterSetMethod().getRequest().getURI().toString());
        assertEquals(BASE + "v2/performanceBulletins?ypbnumber=YPB-7", new PerformanceBulletinMethod("YPB-7").getRequest().getURI().toString());
        // The serial is expected with its spaces removed before it goes into the path.
        assertEquals(BASE + "pid/6AWX1001234.json?dateformat=unix", new PIDLookupMethod("6AW X 100 1234").getRequest().getURI().toString());
        // Two method objects with the same arguments must be equal, and the HashSet check that
        // follows needs their hash codes to agree.
        assertEquals(new FAQMethod(), new FAQMethod());
        assertTrue(new HashSet<>(Arrays.asList(new FAQMethod())).contains(new FAQMethod()));
        assertNotEquals(new PerformanceBulletinMethod("A"), new PerformanceBulletinMethod("B"));
    }

    @Test
    public void searchUrlPages() {
        HashSet<Filter> boatTypes = new HashSet<>(Arrays.asList(new Filter("3", "Bass"), new Filter("4", "Bay")));
        HashSet<Filter> hpRanges = new HashSet<>(Arrays.asList(new Filter("9", "150-200")));
        PerformanceBulletinSearchMethod search = new PerformanceBulletinSearchMethod(new Filter("11", "Bay Boats"), boatTypes, hpRanges, 1, 100);
        String url = search.getRequest().getURI().toString();
        assertTrue(url, url.startsWith(BASE + "v2/performanceBulletins?&boat_manufacturer=11&"));
        // %5B%5D is the URL encoding of [], so each boat type is sent as a boat_type[] entry.
        assertTrue(url, url.contains("&boat_type%5B%5D=3") && url.contains("&boat_type%5B%5D=4"));
        assertTrue(url, url.endsWith("&hp_range%5B%5D=9&page_size=100&page=1"));

        // Incrementing the page changes the request built afterwards from the same search object,
        // from page=1 to page=2.
        search.incrementPageNumber();
        assertTrue(search.getRequest().getURI().toString().endsWith("&page=2"));

        // Without a manufacturer, and with a type filter chosen twice (filters are equal by id).
        boatTypes.add(new Filter("3", "Bass again"));
        String plain = new PerformanceBulletinSearchMethod(null, boatTypes, new HashSet<Filter>(), 1, 100).getRequest().getURI().toString();
        // Splitting on the name and subtracting one counts its occurrences: two, as the set holds
        // only two distinct ids.
        assertEquals(2, plain.split("boat_type").length - 1);
        assertTrue(plain, plain.startsWith(BASE + "v2/performanceBulletins?&boat_type%5B%5D="));
        assertTrue(plain, plain.endsWith("&page_size=100&page=1"));
    }
}
