/*
 * Covers both filter-set parsers: PerformanceBulletinFilterSetParser reads the JSON form into
 * sections, subsections and filters, and PerformanceBulletinsParser reads the XML form. The JSON
 * test also checks that one malformed section rejects the whole set.
 */
package com.dalratix.mobile.outboards.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Subsection;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceBulletinFilterSetParserTest {

    @Test
    public void filterSet() throws Exception {
        // Ids come as the numbers 3 and 4 and as the string "11"; the last subsection has an
        // unknown selection type and an empty filter list.
        PerformanceBulletinFilters set = PerformanceBulletinFilterSetParser.parse("{\"sections\":["
                + "{\"name\":\"Boats\",\"subsections\":[{\"name\":\"Boat Type\",\"selectionType\":\"multi\","
                + "\"filters\":[{\"id\":3,\"value\":\"Bass\"},{\"id\":4,\"value\":\"Bay\"}]}]},"
                + "{\"name\":\"Boat Manufacturer\",\"subsections\":[{\"name\":\"Manufacturer\",\"selectionType\":\"single\","
                + "\"filters\":[{\"id\":\"11\",\"value\":\"Bay Boats\"}]},{\"name\":\"Odd\",\"selectionType\":\"other\",\"filters\":[]}]}]}");

        assertEquals(2, set.getSections().size());
        Subsection types = set.getSections().get(0).getSubsections().get(0);
        assertEquals("Boat Type", types.getName());
        assertEquals(Subsection.SelectionType.MULTI_SELECT, types.getSelectionType());
        // A numeric JSON id reads back as the int 4, and the string "11" below reads back as 11.
        assertEquals(4, types.getFilters().get(1).getId());
        assertEquals("Bay", types.getFilters().get(1).getValue());

        assertEquals("Boat Manufacturer", set.getSections().get(1).getName());
        Subsection makers = set.getSections().get(1).getSubsections().get(0);
        assertEquals(Subsection.SelectionType.SINGLE_SELECT, makers.getSelectionType());
        assertEquals(11, makers.getFilters().get(0).getId());
        // An unrecognised selectionType such as "other" maps to null rather than failing.
        assertNull(set.getSections().get(1).getSubsections().get(1).getSelectionType());

        try {
            // The only section here has no "subsections", so parse throws JSONException instead of
            // returning part of a set.
            PerformanceBulletinFilterSetParser.parse("{\"sections\":[{\"name\":\"Boats\"}]}");
            fail("a section without subsections must fail the whole set");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void xmlCategoriesBecomeSubsections() {
        // The other element is ignored; each searchCategory becomes one subsection of the first
        // section, in document order, with its value elements as filters.
        PerformanceBulletinsParser parser = new PerformanceBulletinsParser("<PerformanceBulletinFilter><other><value id=\"9\"/></other>"
                + "<searchCategory><value id=\"3\" value=\"Bass\"/><value id=\"4\" value=\"Bay\"/></searchCategory>"
                + "<searchCategory><value id=\"11\" value=\"Bay Boats\"/></searchCategory></PerformanceBulletinFilter>");
        // parse must run before getFilters is read.
        parser.parse();
        ArrayList<Subsection> categories = parser.getFilters().getSections().get(0).getSubsections();
        assertEquals(2, categories.size());
        assertEquals("Bay", categories.get(0).getFilters().get(1).getValue());
        assertEquals(11, categories.get(1).getFilters().get(0).getId());
    }
}
