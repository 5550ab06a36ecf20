/*
 * Turns a PerformanceBulletinFilters tree into one flat RecyclerView list: a body-text header row,
 * then for each section a header row followed by one row per subsection, then a footer spacer. The
 * same walk over sections and subsections is repeated in getItemViewType, getSection,
 * getSubsection and getItemCount, so they must keep counting rows the same way. Subsections that
 * allow many choices become accordion rows whose toggles fill the boatTypes or hpRanges sets,
 * while single-choice ones become spinner rows that set boatManufacturer. Callers read these
 * choices through the getters, and setFilterSet must run before the list is laid out.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;
import com.dalratix.mobile.outboards.view.FilterAccordionView;
import com.dalratix.mobile.outboards.view.Spinner;

import java.util.HashSet;
import java.util.Set;

public class PerformanceBulletinFiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class HeaderBodyViewHolder extends RecyclerView.ViewHolder {

        HeaderBodyViewHolder(View itemView) {
            super(itemView);
        }

    }


    class FilterAccordionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Bound afresh on each bind with a new accordion adapter, so no state is kept between
         * bindings.
         */
        FilterAccordionView filterAccordionView;


        FilterAccordionViewHolder(View itemView) {
            super(itemView);

            filterAccordionView = (FilterAccordionView) itemView.findViewById(R.id.filterAccordionView);
        }

        /**
         * The listener may be null for sections that are neither boat types nor horsepower ranges,
         * and the indices mark which checklist entries start checked.
         */
        void bind(PerformanceBulletinFilters.Subsection subsection, PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener checkListSelectListener, Set<Integer> selectedIndices) {
            filterAccordionView.setTitle(subsection.getName());

            PerformanceBulletinFilterAccordionAdapter performanceBulletinFilterAccordionAdapter = new PerformanceBulletinFilterAccordionAdapter();
            performanceBulletinFilterAccordionAdapter.setFilters(subsection.getFilters());
            performanceBulletinFilterAccordionAdapter.setSelectListener(checkListSelectListener);
            performanceBulletinFilterAccordionAdapter.setSelectedIndices(selectedIndices);

            filterAccordionView.setAdapter(performanceBulletinFilterAccordionAdapter);
        }

    }


    class FilterSpinnerViewHolder extends RecyclerView.ViewHolder {

        Spinner spinner;


        FilterSpinnerViewHolder(View itemView) {
            super(itemView);

            spinner = (Spinner) itemView.findViewById(R.id.spinner);
        }

        /**
         * selectedIndex is a spinner position in which 0 is the empty entry and filter i sits at i
         * + 1.
         */
        void bind(PerformanceBulletinFilters.Subsection subsection, int selectedIndex) {
            BulletinDropdownAdapter bulletinDropdownAdapter = new BulletinDropdownAdapter(context, subsection.getName());
            bulletinDropdownAdapter.setFilters(subsection.getFilters());
            spinner.setAdapter(bulletinDropdownAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the unselected entry; filters start at position 1
                    if (position == 0) {
                        boatManufacturer = null;
                    } else {
                        // Maps the spinner position back to a filter by subtracting the empty
                        // entry, so position 3 selects filter index 2 of that subsection.
                        boatManufacturer = filterSet.getSections().get(1).getSubsections().get(0).getFilters().get(position - 1);
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            // The listener is set first so the restored position also flows back into
            // boatManufacturer.
            spinner.setSelection(selectedIndex);

        }

    }


    class FooterSpaceViewHolder extends RecyclerView.ViewHolder {

        FooterSpaceViewHolder(View itemView) {
            super(itemView);
        }

    }


    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView textView;


        SectionHeaderViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        void bind(PerformanceBulletinFilters.Section section) {
            // Uses String.toUpperCase() with no argument, so the default locale decides the
            // casing.
            textView.setText(section.getName().toUpperCase());
        }

    }


    /**
     * View type ids only need to be distinct from one another; onCreateViewHolder switches on
     * them.
     */
    private static final int VIEW_TYPE_HEADER_BODY = 68;

    private static final int VIEW_TYPE_FOOTER_SPACE = 580;

    private static final int VIEW_TYPE_SECTION_HEADER = 628;

    private static final int VIEW_TYPE_SUBSECTION_SINGLE_SELECT = 566;

    private static final int VIEW_TYPE_SUBSECTION_MULTI_SELECT = 244;


    /**
     * Section names are matched exactly against these keys to route selections, so a renamed
     * section in the data stops matching.
     */
    private static final String SECTION_KEY_BOAT_MANUFACTURER = "Boat Manufacturer";

    private static final String SECTION_KEY_BOAT_TYPES = "Boats";

    private static final String SECTION_KEY_HP_RANGES = "Outboard Families";


    private PerformanceBulletinFilters filterSet;

    private Context context;

    /**
     * Null means no manufacturer is chosen, which the spinner shows as position 0.
     */
    private PerformanceBulletinFilters.Filter boatManufacturer;

    /**
     * These sets are changed in place by the toggle listeners, while clearSelections swaps in new
     * instances, so a set obtained earlier from a getter is not cleared.
     */
    private HashSet<PerformanceBulletinFilters.Filter> boatTypes = new HashSet<>();

    private HashSet<PerformanceBulletinFilters.Filter> hpRanges = new HashSet<>();


    public PerformanceBulletinFiltersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replacing the data also drops every selection and refreshes the list.
     */
    public void setFilterSet(PerformanceBulletinFilters filterSet) {
        this.filterSet = filterSet;
        clearSelections();
    }

    public PerformanceBulletinFilters.Filter getBoatManufacturer() {
        return boatManufacturer;
    }

    public HashSet<PerformanceBulletinFilters.Filter> getBoatTypes() {
        return boatTypes;
    }

    public HashSet<PerformanceBulletinFilters.Filter> getHpRanges() {
        return hpRanges;
    }


    /**
     * Finds the stored manufacturer's spinner position in the manufacturer section, adding 1 for
     * the empty entry, so a filter at index 2 gives 3. It returns 0 when nothing is chosen or no
     * filter matches.
     */
    private int getBoatManufacturerIndex() {
        for (PerformanceBulletinFilters.Section section : filterSet.getSections()) {
            if (section.getName().equals(SECTION_KEY_BOAT_MANUFACTURER)) {
                for (PerformanceBulletinFilters.Subsection subsection : section.getSubsections()) {
                    for (int i = 0; i < subsection.getFilters().size(); i++) {
                        PerformanceBulletinFilters.Filter filter = subsection.getFilters().get(i);
                        if (filter.equals(boatManufacturer)) {
                            return i + 1;
                        }
                    }
                }
            }
        }
        return 0;
    }


    /**
     * notifyDataSetChanged rebinds the rows so accordions and the spinner show the cleared state.
     */
    public void clearSelections() {
        boatManufacturer = null;
        boatTypes = new HashSet<>();
        hpRanges = new HashSet<>();
        notifyDataSetChanged();
    }


    /**
     * Rows are numbered by walking sections in order. With two sections holding one and two
     * subsections, position 0 is the header, 1 and 3 are section headers, 2, 4 and 5 are
     * subsection rows, and 6 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER_BODY;
        }

        int listIndex = 0;
        for (PerformanceBulletinFilters.Section section : filterSet.getSections()) {
            listIndex++;
            if (listIndex == position) {
                return VIEW_TYPE_SECTION_HEADER;
            }

            for (PerformanceBulletinFilters.Subsection subsection : section.getSubsections()) {
                listIndex++;
                if (listIndex == position) {
                    // A subsection whose type matches neither case lets the walk go on, and since
                    // no later row matches, the method returns the footer type.
                    switch (subsection.getSelectionType()) {
                        case MULTI_SELECT:
                            return VIEW_TYPE_SUBSECTION_MULTI_SELECT;
                        case SINGLE_SELECT:
                            return VIEW_TYPE_SUBSECTION_SINGLE_SELECT;

                    }
                }
            }
        }

        // Reached only for positions past the last subsection, which is the footer row.
        return VIEW_TYPE_FOOTER_SPACE;
    }


    /**
     * Returns the owning section for both its header row and its subsection rows, and null for the
     * body header and footer.
     */
    private PerformanceBulletinFilters.Section getSection(int position) {
        if (position == 0) {
            return null;
        }

        int listIndex = 0;
        for (PerformanceBulletinFilters.Section section : filterSet.getSections()) {
            listIndex++;
            if (listIndex == position) {
                return section;
            }

            for (PerformanceBulletinFilters.Subsection subsection : section.getSubsections()) {
                listIndex++;

                if (listIndex == position) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Returns null for the body header, section header rows and footer, so only subsection rows
     * get a value.
     */
    private PerformanceBulletinFilters.Subsection getSubsection(int position) {
        if (position == 0) {
            return null;
        }

        int listIndex = 0;
        for (PerformanceBulletinFilters.Section section : filterSet.getSections()) {
            listIndex++;
            if (listIndex == position) {
                return null;
            }

            for (PerformanceBulletinFilters.Subsection subsection : section.getSubsections()) {
                listIndex++;

                if (listIndex == position) {
                    return subsection;
                }
            }
        }

        return null;
    }


    @Override
    public int getItemCount() {
        // Adds one row per section and one per subsection to these two. For sections with one and
        // two subsections that gives 2 + 2 + 3 = 7.
        int count = 1 + 1;  // Header and footer views

        for (PerformanceBulletinFilters.Section section : filterSet.getSections()) {
            count++;
            for (PerformanceBulletinFilters.Subsection subsection : section.getSubsections()) {
                count++;
            }
        }

        return count;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case VIEW_TYPE_HEADER_BODY:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_perf_bulletin_filters_body_text, parent, false);
                return new HeaderBodyViewHolder(itemView);

            case VIEW_TYPE_SUBSECTION_MULTI_SELECT:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_perf_bulletin_filters_accordion, parent, false);
                return new FilterAccordionViewHolder(itemView);

            case VIEW_TYPE_SUBSECTION_SINGLE_SELECT:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_perf_bulletin_filters_spinner, parent, false);
                return new FilterSpinnerViewHolder(itemView);

            case VIEW_TYPE_SECTION_HEADER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_perf_bulletin_filters_section_header, parent, false);
                return new SectionHeaderViewHolder(itemView);

            case VIEW_TYPE_FOOTER_SPACE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_top_buffer, parent, false);
                return new FooterSpaceViewHolder(itemView);

        }

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_top_buffer, parent, false);
        return new FooterSpaceViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Looked up for every row but used only by section header and accordion rows.
        PerformanceBulletinFilters.Section section = getSection(position);

        if (holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) holder).bind(section);

        } else if (holder instanceof FilterAccordionViewHolder) {
            PerformanceBulletinFilters.Subsection subsection = getSubsection(position);

            PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener checkListSelectListener = null;
            // Routing depends on the section name, so each toggle updates the boat-type set or the
            // horsepower set.
            if (section != null) {
                if (section.getName().equals(SECTION_KEY_BOAT_TYPES)) {
                    checkListSelectListener = boatTypeSelectListener;
                } else if (section.getName().equals(SECTION_KEY_HP_RANGES)) {
                    checkListSelectListener = hpRangeSelectListener;
                }
            }


            // Collects, for this subsection's filter list, the List.indexOf position of every
            // chosen boat type and horsepower range.
            Set<Integer> selectedIndices = new HashSet<>();
            for (PerformanceBulletinFilters.Filter filter : boatTypes) {
                selectedIndices.add(subsection.getFilters().indexOf(filter));
            }
            for (PerformanceBulletinFilters.Filter filter : hpRanges) {
                selectedIndices.add(subsection.getFilters().indexOf(filter));
            }


            ((FilterAccordionViewHolder) holder).bind(subsection, checkListSelectListener, selectedIndices);

        } else if (holder instanceof FilterSpinnerViewHolder) {
            ((FilterSpinnerViewHolder) holder).bind(getSubsection(position), getBoatManufacturerIndex());

        }
    }


    /**
     * Toggles membership, adding a filter that is absent and removing one that is present. It does
     * not refresh the list, since the accordion shows its own check state.
     */
    private final PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener boatTypeSelectListener = new PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener() {
        @Override
        public void didToggleFilter(PerformanceBulletinFilters.Filter filter) {
            if (boatTypes.contains(filter)) {
                boatTypes.remove(filter);
            } else {
                boatTypes.add(filter);
            }
        }
    };


    /**
     * Works the same way as boatTypeSelectListener, but on the horsepower range set.
     */
    private final PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener hpRangeSelectListener = new PerformanceBulletinFilterAccordionAdapter.CheckListSelectListener() {
        @Override
        public void didToggleFilter(PerformanceBulletinFilters.Filter filter) {
            if (hpRanges.contains(filter)) {
                hpRanges.remove(filter);
            } else {
                hpRanges.add(filter);
            }
        }
    };

}
