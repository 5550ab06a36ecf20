/*
 * Parses a JSON array of FAQ entries into sections and checks grouping by category, section order,
 * HTML stripping and how odd elements are handled.
 */
package com.dalratix.mobile.outboards.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQParserTest {

    @Test
    public void sectionsGroupedAndSorted() throws Exception {
        // Sort comes both as a string and as a number; one entry has no category, and the last
        // element is not an object.
        JSONArray json = new JSONArray("["
                + "{\"CategoryName\":\"Warranty\",\"Question\":\"<p>How <b>long</b>?</p>\",\"Answer\":\"Three years &amp; more\",\"Sort\":\"2\"},"
                + "{\"CategoryName\":\"Service\",\"Question\":\"Oil?\",\"Answer\":\"Yearly\",\"Sort\":1},"
                + "{\"CategoryName\":\"Warranty\",\"Question\":\"Transfer?\",\"Answer\":\"Yes\",\"Sort\":\"9\"},"
                + "{\"Question\":\"Other question\",\"Answer\":\"-\",\"Sort\":\"5\"},"
                + "\"not an object\"]");

        ArrayList<FAQSection> sections = FAQParser.parseFAQSections(json);
        // The element that is not an object is skipped rather than failing the parse, and the
        // entry without a category lands in a section titled Other, placed last.
        assertEquals(3, sections.size());
        assertEquals("Service", sections.get(0).getTitle());
        assertEquals("Warranty", sections.get(1).getTitle());
        assertEquals("Other", sections.get(2).getTitle());

        FAQSection warranty = sections.get(1);
        assertEquals(2, warranty.getFaqs().size());
        // Markup is stripped and the &amp; entity decoded; trim allows for whitespace left around
        // the text.
        assertEquals("How long?", warranty.getFaqs().get(0).getQuestion().trim());
        assertEquals("Three years & more", warranty.getFaqs().get(0).getAnswer().trim());
        assertEquals("Transfer?", warranty.getFaqs().get(1).getQuestion().trim());
    }
}
