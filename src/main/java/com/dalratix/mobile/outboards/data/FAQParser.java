/*
 * Turns a JSON array of FAQ objects into FAQ models, skipping entries that fail to parse. It can
 * also group the result into sorted sections through FAQSection.
 */
package com.dalratix.mobile.outboards.data;

import com.dalratix.mobile.outboards.data.model.FAQ;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQParser {

    public static ArrayList<FAQ> parseFAQs(JSONArray faqArray) {

        ArrayList<FAQ> faqs = new ArrayList<>();

        int faqCount = faqArray.length();

        for (int index = 0; index < faqCount; index++) {
            try {
                // A JSONException from a non-object entry or from the FAQ constructor drops only
                // that entry. The result can therefore be shorter than the array, and it keeps the
                // array's order.
                JSONObject itemJson = faqArray.getJSONObject(index);
                FAQ faqItem = new FAQ(itemJson);
                faqs.add(faqItem);

            } catch (JSONException e) {
                // malformed entries are skipped
            }

        }


        return faqs;
    }

    /**
     * Parses first and groups second. Entries that were skipped in parsing never reach a section.
     */
    public static ArrayList<FAQSection> parseFAQSections(JSONArray jsonArray) {

        ArrayList<FAQ> faqs = parseFAQs(jsonArray);

        ArrayList<FAQSection> faqSections = FAQSection.generateSectionsFromFAQList(faqs);

        return faqSections;
    }
}
