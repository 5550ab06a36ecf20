/*
 * Holds a titled group of FAQs with a sort key. generateSectionsFromFAQList groups FAQs by
 * category name, keeps the input order within each group, and orders the groups by their sort key.
 */
package com.dalratix.mobile.outboards.data;

import com.dalratix.mobile.outboards.data.model.FAQ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FAQSection implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set from the first FAQ seen in the category. Later FAQs in the same category do not change
     * it.
     */
    private int sort;
    private String title;
    private ArrayList<FAQ> faqs;


    public FAQSection(String title, ArrayList<FAQ> faqs) {
        this.title = title;
        this.faqs = faqs;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return this.sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFAQs(ArrayList<FAQ> faqs) {
        this.faqs = faqs;
    }

    public ArrayList<FAQ> getFaqs() {
        return this.faqs;
    }

    /**
     * Example: inputs (A, sort 2), (B, sort 1), (A, sort 5) give section B with sort 1, then
     * section A with sort 2 holding both A items. HashMap accepts a null key, so FAQs with a null
     * category still form one section.
     */
    public static ArrayList<FAQSection> generateSectionsFromFAQList(ArrayList<FAQ> faqs) {
        HashMap<String, FAQSection> sections = new HashMap<String, FAQSection>();

        for (FAQ faq : faqs) {
            String categoryName = faq.getCategoryName();

            if (!sections.containsKey(categoryName)) {
                FAQSection section = new FAQSection(categoryName, new ArrayList<FAQ>());
                section.setSort(faq.getSort());
                section.getFaqs().add(faq);

                sections.put(categoryName, section);
            } else {
                FAQSection section = sections.get(categoryName);
                section.getFaqs().add(faq);
            }

        }

        // HashMap iteration order is arbitrary, so the sort below is the only thing that fixes
        // section order. Sections with equal sort keys keep that arbitrary order.
        ArrayList<FAQSection> faqSections = new ArrayList<FAQSection>(sections.values());

        Collections.sort(faqSections, new Comparator<FAQSection>() {

            @Override
            public int compare(FAQSection section1, FAQSection section2) {
                return Integer.valueOf(section1.sort).compareTo(section2.sort);
            }
        });


        return faqSections;
    }


}
