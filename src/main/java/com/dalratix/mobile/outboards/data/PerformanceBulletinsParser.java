/*
 * Reads an XML filter document with a pull parser into one PerformanceBulletinFilters. The result
 * has a single unnamed section, and each searchCategory element becomes a subsection in document
 * order. Each value element inside a category becomes a filter taken from its id and value
 * attributes. Call parse before getFilters. Parse errors are printed and swallowed, so getFilters
 * can return an empty or partly filled result.
 */
package com.dalratix.mobile.outboards.data;

import android.util.Xml;

import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PerformanceBulletinsParser {

    /**
     * Starts with no sections. Until read reaches the root element, getFilters returns an object
     * with no sections set.
     */
    private PerformanceBulletinFilters filters = new PerformanceBulletinFilters();
    private String content;

    public PerformanceBulletinsParser(String content) {
        this.content = content;
    }

    public PerformanceBulletinFilters getFilters() {
        return filters;
    }

    public void parse() {
        XmlPullParser xml = Xml.newPullParser();

        try {
            xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // getBytes uses the platform default charset. The null encoding lets the parser work
            // out the input encoding itself.
            xml.setInput(new ByteArrayInputStream(this.content.getBytes()), null);
            // Moves to the root start tag. Anything before it other than whitespace or markup,
            // such as text, throws.
            xml.nextTag();
            read(xml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read(XmlPullParser xml) throws XmlPullParserException, IOException {
        xml.require(XmlPullParser.START_TAG, null, "PerformanceBulletinFilter");
        // Each searchCategory becomes a subsection of one section, in document order.
        PerformanceBulletinFilters.Section section = new PerformanceBulletinFilters.Section();
        section.setSubsections(new ArrayList<PerformanceBulletinFilters.Subsection>());
        // The section is attached before the loop runs, so categories read before an error still
        // appear in getFilters.
        filters.setSections(new ArrayList<>(Collections.singletonList(section)));
        // Child elements are fully consumed by skip or readCategory. The first END_TAG seen at
        // this level is therefore the root's own closing tag, which ends the loop.
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xml.getName();
            if (!name.equals("searchCategory")) {
                skip(xml);
            } else {
                // Only filters are set. The subsection gets no name or selection type from the
                // XML.
                PerformanceBulletinFilters.Subsection category = new PerformanceBulletinFilters.Subsection();
                category.setFilters(readCategory(xml));
                section.getSubsections().add(category);
            }
        }
    }

    /**
     * Scans every event up to the closing searchCategory tag. Value elements are collected at any
     * depth inside the category. Elements with other names are passed over without skip. If a
     * category contains another searchCategory element, the inner closing tag ends the scan early.
     */
    private ArrayList<PerformanceBulletinFilters.Filter> readCategory(XmlPullParser xml) throws XmlPullParserException, IOException {
        xml.require(XmlPullParser.START_TAG, null, "searchCategory");

        ArrayList<PerformanceBulletinFilters.Filter> filters = new ArrayList<>();

        boolean categoryProcessing = true;

        while (categoryProcessing) {

            xml.next();
            String name = xml.getName();
            // The event type is checked first. Text events have no name, so calling name.equals on
            // them would throw.
            if (xml.getEventType() == XmlPullParser.END_TAG && name.equals("searchCategory")) {
                categoryProcessing = false;
                continue;
            }

            if (xml.getEventType() == XmlPullParser.START_TAG && name.equals("value")) {

                // A missing attribute gives null, which is passed into the Filter unchanged.
                String id = xml.getAttributeValue(null, "id");
                String value = xml.getAttributeValue(null, "value");

                PerformanceBulletinFilters.Filter filter = new PerformanceBulletinFilters.Filter(id, value);

                filters.add(filter);

            }
        }
        return filters;
    }


    /**
     * Returns the text of the current element and moves to its end tag. If the next event is not
     * text, it returns "" and leaves the parser on that event.
     */
    private String readText(XmlPullParser xml) throws IOException, XmlPullParserException {
        String result = "";
        if (xml.next() == XmlPullParser.TEXT) {
            result = xml.getText();
            xml.nextTag();
        }
        return result;
    }

    /**
     * Skips the whole current element by counting depth. Example: for <a><b/></a> starting on a,
     * depth goes 1, then 2 on <b>, 1 on </b> and 0 on </a>. The parser is left on the matching end
     * tag, and the caller's loop steps past it.
     */
    private void skip(XmlPullParser xml) throws XmlPullParserException, IOException {
        if (xml.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (xml.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
