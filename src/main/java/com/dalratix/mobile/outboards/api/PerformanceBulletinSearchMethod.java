/*
 * Builds a paged bulletin search URL from the selected filters. It uses an optional single
 * manufacturer, any number of boat types and horsepower ranges, and a page size and page number.
 * Callers fetch later pages by calling incrementPageNumber before they request again. Because
 * equals and hashCode in YamahaRestMethod compare the built URI, each page counts as a different
 * method.
 */
package com.dalratix.mobile.outboards.api;

import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class PerformanceBulletinSearchMethod extends YamahaRestMethod implements Serializable {

    static final long serialVersionUID = 1L;

    private PerformanceBulletinFilters.Filter boatManufacturer;
    private HashSet<PerformanceBulletinFilters.Filter> boatTypes = new HashSet<>();
    private HashSet<PerformanceBulletinFilters.Filter> hpRanges = new HashSet<>();
    private int pageNumber;
    private int pageSize;

    /**
     * getRequest iterates both sets, so boatTypes and hpRanges must be non-null. The constructor
     * replaces the empty default sets with whatever is passed in.
     */
    public PerformanceBulletinSearchMethod(PerformanceBulletinFilters.Filter boatManufacturer, HashSet<PerformanceBulletinFilters.Filter> boatTypes,
                                           HashSet<PerformanceBulletinFilters.Filter> hpRanges, int pageNumber, int pageSize) {

        this.boatManufacturer = boatManufacturer;
        this.boatTypes = boatTypes;
        this.hpRanges = hpRanges;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    /**
     * This changes the URI that getRequest produces, and with it equals and hashCode. A copy held
     * in a hashed collection should not be incremented.
     */
    public void incrementPageNumber() {
        pageNumber ++;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public HttpRequestBase getRequest() {

        String urlParams = performanceBulletinsBase() + "performanceBulletins?";


        if(boatManufacturer != null) {
            // With a manufacturer the query begins "?&boat_manufacturer=". Without one the first
            // parameter added below also begins with "&", so both paths start the query the same
            // way.
            urlParams = performanceBulletinsBase() + "performanceBulletins?&boat_manufacturer=" +
                    boatManufacturer.getId();
        }

        //multiple select
        for (Iterator<PerformanceBulletinFilters.Filter> iterator = boatTypes.iterator(); iterator.hasNext();) {
            PerformanceBulletinFilters.Filter boatType = iterator.next();
            urlParams += "&boat_type%5B%5D=" + boatType.getId();
        }

        for (Iterator<PerformanceBulletinFilters.Filter> iterator = hpRanges.iterator(); iterator.hasNext();) {
            PerformanceBulletinFilters.Filter hpRange = iterator.next();
            urlParams += "&hp_range%5B%5D=" + hpRange.getId();
        }

        // Example: manufacturer 3, one boat type 5, no hp ranges, page size 20, page 1 gives
        // "performanceBulletins?&boat_manufacturer=3&boat_type%5B%5D=5&page_size=20&page=1".
        urlParams += "&page_size=" + pageSize;
        urlParams += "&page=" + pageNumber;

        return new HttpGet(urlParams);
    }

    @Override
    public long cacheDuration() {
        return CACHE_INTERVAL_NONE;
    }
}
