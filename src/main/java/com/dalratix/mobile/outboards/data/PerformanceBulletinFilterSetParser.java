/*
 * Turns the JSON filter set into PerformanceBulletinFilters with three nested levels. The levels
 * are sections, each with a name and subsections, then subsections, each with a name, a
 * selectionType and filters, then filters, each with an integer id and a value. Each level is
 * parsed by its own method and keeps the array order. A missing key or a wrong type throws
 * JSONException out of parseFilterSet, so a caller gets the whole structure or nothing.
 */
package com.dalratix.mobile.outboards.data;

import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceBulletinFilterSetParser {

    /**
     * The root object, which must have a "sections" array.
     */
    private JSONObject jsonObject;

    public PerformanceBulletinFilterSetParser(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * The sections list is attached only after every section has parsed, so no partial result
     * escapes on failure.
     */
    public PerformanceBulletinFilters parseFilterSet() throws JSONException {

        ArrayList<PerformanceBulletinFilters.Section> sections = new ArrayList<>();

        JSONArray sectionArray = jsonObject.getJSONArray("sections");

        for (int i = 0; i < sectionArray.length(); i++) {
            JSONObject jsectionObj = sectionArray.getJSONObject(i);
            sections.add(parseSection(jsectionObj));
        }

        PerformanceBulletinFilters filters = new PerformanceBulletinFilters();
        filters.setSections(sections);

        return filters;

    }

    /**
     * The jsonObject parameter hides the field, so this reads the section object and not the root.
     */
    private PerformanceBulletinFilters.Section parseSection(JSONObject jsonObject) throws JSONException {

        PerformanceBulletinFilters.Section section = new PerformanceBulletinFilters.Section();
        section.setName(jsonObject.getString("name"));

        ArrayList<PerformanceBulletinFilters.Subsection> subsections = new ArrayList<>();

        JSONArray subsectionArray = jsonObject.getJSONArray("subsections");

        for (int i = 0; i < subsectionArray.length(); i++) {
            JSONObject jsubsectionObj = subsectionArray.getJSONObject(i);
            subsections.add(parseSubsection(jsubsectionObj));
        }

        section.setSubsections(subsections);

        return section;

    }

    private PerformanceBulletinFilters.Subsection parseSubsection(JSONObject jsonObject) throws JSONException {

        PerformanceBulletinFilters.Subsection subsection = new PerformanceBulletinFilters.Subsection();
        subsection.setName(jsonObject.getString("name"));

        String selectionType = jsonObject.getString("selectionType");
        // Only "single" and "multi" are recognised. Any other string leaves the subsection's
        // selection type as the Subsection default and is not an error.
        switch (selectionType) {
            case "single":
                subsection.setSelectionType(PerformanceBulletinFilters.Subsection.SelectionType.SINGLE_SELECT);
                break;
            case "multi":
                subsection.setSelectionType(PerformanceBulletinFilters.Subsection.SelectionType.MULTI_SELECT);
                break;
        }


        ArrayList<PerformanceBulletinFilters.Filter> filters = new ArrayList<>();

        JSONArray filtersArray = jsonObject.getJSONArray("filters");

        for (int i = 0; i < filtersArray.length(); i++) {
            JSONObject jFilterObj = filtersArray.getJSONObject(i);
            filters.add(parseFilter(jFilterObj));
        }

        subsection.setFilters(filters);

        return subsection;

    }

    private PerformanceBulletinFilters.Filter parseFilter(JSONObject jsonObject) throws JSONException {

        PerformanceBulletinFilters.Filter filter = new PerformanceBulletinFilters.Filter();
        filter.setId(jsonObject.getInt("id"));
        filter.setValue(jsonObject.getString("value"));
        return filter;
    }

    /**
     * Convenience entry point. Malformed JSON text throws from the JSONObject constructor before
     * any parsing starts.
     */
    public static PerformanceBulletinFilters parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        return new PerformanceBulletinFilterSetParser(jsonObject).parseFilterSet();
    }
}
