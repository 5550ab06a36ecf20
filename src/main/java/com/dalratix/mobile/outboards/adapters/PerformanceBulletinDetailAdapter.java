/*
 * Shows one PerformanceBulletin as a vertical RecyclerView list of rows in a fixed order. The list
 * runs from a spacer, the boat image, a summary and the motor image, through striped label/value
 * tables for boat, motor, mounting height, propeller and test conditions, then a table of
 * performance entries and a chart, the manufacturer comment text with its logo, a consumer notice,
 * and a closing spacer. getItemCount, getItemViewType and onBindViewHolder each work out the same
 * row positions on their own. Those positions shift with whether the vent plate height is anything
 * other than the text "null" and with how many performance entries the bulletin has, so the three
 * methods must change together or rows bind to the wrong holders. setBulletin supplies the data
 * and forces a full rebind, and the inner view holders read the adapter's context and number
 * format directly.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.view.PerformanceDataChartLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Typed on the base RecyclerView.ViewHolder so one adapter can hand out seven different holder
 * classes; onBindViewHolder tells them apart with instanceof checks. It holds a single bulletin at
 * a time, and every row is derived from that one object.
 */
public class PerformanceBulletinDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region View Types

    private static final int VIEW_TYPE_TOP_BUFFER = 730;
    /**
     * The view type values carry no meaning of their own; RecyclerView only needs them to be
     * distinct so it can pool and reuse holders per type, and onCreateViewHolder switches on them.
     */
    private static final int VIEW_TYPE_IMAGE = 756;
    private static final int VIEW_TYPE_SUMMARY = 771;
    private static final int VIEW_TYPE_SECTION_HEADER = 64;
    private static final int VIEW_TYPE_TABLE_DATA = 389;
    private static final int VIEW_TYPE_PERFORMANCE_DATA_ENTRY = 259;
    private static final int VIEW_TYPE_GRAPH = 540;
    private static final int VIEW_TYPE_STANDARD_TEXT = 910;
    private static final int VIEW_TYPE_SMALL_TEXT = 486;

    //endregion

    //region Fields

    private Context context;

    /**
     * Null until setBulletin runs, and getItemCount, getItemViewType and onBindViewHolder all read
     * it without a null check, so a bulletin has to be set before RecyclerView first asks this
     * adapter for its rows.
     */
    private PerformanceBulletin bulletin;
    /**
     * The "#.##" pattern prints at most two fraction digits, drops trailing zeros and adds no
     * grouping separators: 3.456 becomes "3.46", 2.0 becomes "2" and 1234.5 becomes "1234.5". The
     * one instance is shared by the table rows here and by PerformanceDataEntryViewHolder.
     */
    private DecimalFormat decimalFormat;

    //endregion

    //region Lifecycle

    @Inject
    public PerformanceBulletinDetailAdapter(Context context) {
        // The context resolves every string and colour resource and is handed to Picasso; the
        // non-static holder classes reach it through their enclosing adapter.
        this.context = context;
        this.decimalFormat = new DecimalFormat("#.##");
    }

    /**
     * Replacing the bulletin can change both the row count and the position of every row after the
     * mounting section, so the whole list is invalidated rather than any single range.
     */
    public void setBulletin(PerformanceBulletin bulletin) {
        this.bulletin = bulletin;
        notifyDataSetChanged();
    }

    //endregion

    //region RecyclerView.Adapter Overrides

    @Override
    public int getItemViewType(int position) {
        // Boundaries are tested top to bottom, and each "<=" test is correct only because every
        // smaller position has already returned above it, so the order of these checks matters.
        // Positions 0 to 17 are the same for every bulletin; everything after depends on the
        // bulletin.
        if (position == 0) {
            return VIEW_TYPE_TOP_BUFFER;
        }
        if (position == 1) {
            return VIEW_TYPE_IMAGE;
        }
        if (position == 2) {
            return VIEW_TYPE_SUMMARY;
        }
        if (position == 3) {
            return VIEW_TYPE_IMAGE;
        }

        if (position == 4) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        // Reached only for positions 5 to 10 because 0 to 4 already returned: the six boat
        // specification rows.
        if (position <= 10) {
            return VIEW_TYPE_TABLE_DATA;
        }

        if (position == 11) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        // Positions 12 to 16 are the five motor specification rows.
        if (position <= 16) {
            return VIEW_TYPE_TABLE_DATA;
        }

        if (position == 17) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        // The mounting section always has the hole position row and adds a vent plate row only
        // when that value is not the text "null". Every later boundary shifts by this count; with
        // a vent plate the propeller header lands at 20 instead of 19.
        int mountingHeightRows = bulletin.getEngineMountingHeight().getVentilationPlateHeight().equals("null")
                ? 1
                : 2;
        if (position <= 17 + mountingHeightRows) {
            return VIEW_TYPE_TABLE_DATA;
        }

        // The propeller header sits at 17 + mountingHeightRows + 1 and is followed by four rows:
        // series, diameter by pitch, part number and material. With one mounting row, that means
        // the header at 19 and rows 20 to 23.
        if (position == 17 + mountingHeightRows + 1) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        if (position <= 17 + mountingHeightRows + 5) {
            return VIEW_TYPE_TABLE_DATA;
        }

        // The test conditions header comes next, at 24 with one mounting row, followed by four
        // rows at 25 to 28 for people, temperatures, elevation and wind.
        if (position == 17 + mountingHeightRows + 6) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        if (position <= 17 + mountingHeightRows + 10) {
            return VIEW_TYPE_TABLE_DATA;
        }

        // The performance header closes the fixed-size sections, so from here on each offset also
        // adds the number of performance entries.
        if (position == 17 + mountingHeightRows + 11) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        // The upper bound is inclusive, so the labels row and then exactly one row per performance
        // entry follow the performance header. With one mounting row and 5 entries, the header is
        // at 29, the labels row at 30, the entry rows at 31 to 35 and the graph at 36.
        if (position <= 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size()) {
            return VIEW_TYPE_PERFORMANCE_DATA_ENTRY;
        }

        // The graph comes straight after the last entry row; with no entries, only the labels row
        // at 17 + mountingHeightRows + 12 comes before it, and the graph sits one after that.
        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 1) {
            return VIEW_TYPE_GRAPH;
        }

        // The trailing rows follow the graph in a fixed run. With one mounting row and 5 entries
        // they are the comments header at 37, the comment text at 38, the logo at 39, the notice
        // header at 40 and the notice text at 41.
        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 2) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 3) {
            return VIEW_TYPE_STANDARD_TEXT;
        }

        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 4) {
            return VIEW_TYPE_IMAGE;
        }

        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 5) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 6) {
            return VIEW_TYPE_SMALL_TEXT;
        }
        // The last row reuses the top buffer layout as spacing at the end of the list. With one
        // mounting row and 5 entries it sits at 42, the last index of a 43-row list.
        if (position == 17 + mountingHeightRows + 12 + bulletin.getPerformanceData().size() + 7) {
            return VIEW_TYPE_TOP_BUFFER;
        }

        // Positions past the closing spacer fall through to here; as long as getItemCount agrees
        // with the offsets above, RecyclerView never passes such a position.
        return VIEW_TYPE_TOP_BUFFER;
    }

    /**
     * The total comes to 43 for 5 entries with no vent plate height, covering positions 0 to 42.
     * The 38 fixed rows are 19 rows through the mounting section, 5 propeller rows, 5 test
     * condition rows, the performance header, the labels row, the graph, 2 comment rows, the logo,
     * 2 notice rows and the closing buffer.
     */
    @Override
    public int getItemCount() {
        // Fixed rows plus one row per performance data entry; the vent plate height row is only present when set
        return bulletin.getEngineMountingHeight().getVentilationPlateHeight().equals("null")
                ? bulletin.getPerformanceData().size() + 38
                : bulletin.getPerformanceData().size() + 39;
    }

    /**
     * Maps each view type to a layout and a holder class. Holders are pooled per type, so a holder
     * made here is only ever rebound to rows of the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case VIEW_TYPE_TOP_BUFFER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_top_buffer, parent, false);
                return new TopBufferViewHolder(view);

            case VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_image, parent, false);
                return new ImageViewHolder(view);

            case VIEW_TYPE_SUMMARY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_summary, parent, false);
                return new SummaryViewHolder(view);

            case VIEW_TYPE_SECTION_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_section_header, parent, false);
                return new SectionHeaderViewHolder(view);

            case VIEW_TYPE_TABLE_DATA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_table_data, parent, false);
                return new TableDataViewHolder(view);

            // Small text reuses StandardTextViewHolder with a different layout, so both text
            // layouts must contain R.id.textView. Because pooling is per type, a small-text holder
            // is never handed to the standard text row.
            case VIEW_TYPE_SMALL_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_small_text, parent, false);
                return new StandardTextViewHolder(view);

            case VIEW_TYPE_PERFORMANCE_DATA_ENTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_performance_data_entry, parent, false);
                return new PerformanceDataEntryViewHolder(view);

            case VIEW_TYPE_GRAPH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_graph, parent, false);
                return new GraphViewHolder(view);

            case VIEW_TYPE_STANDARD_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bulletin_detail_standard_text, parent, false);
                return new StandardTextViewHolder(view);

            // getItemViewType returns only values that have their own case above; this branch just
            // guarantees that a layout is always inflated.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_top_buffer, parent, false);
                return new TopBufferViewHolder(view);
        }
    }

    /**
     * Row positions are recomputed here independently of getItemViewType, through the
     * completedMountingRows and completedPerformanceDataEntryRows counters. Apart from the early
     * return for position 0, the section checks are separate ifs rather than an else chain, so
     * every check and the loop over all entries run on each call. Each branch also checks the
     * holder's class, and a mismatch leaves the row unbound rather than throwing. The closing
     * spacer has no branch at all.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Top buffer
        if (position == 0) {
            // The spacer layout has nothing to fill in.
            return;
        }

        // Boat image
        if (position == 1) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // The boat image path goes to Picasso through ImageViewHolder.
                imageViewHolder.bind(bulletin.getBoatImagePath());
            }
        }

        // Summary
        if (position == 2) {
            if (holder instanceof SummaryViewHolder) {
                SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
                summaryViewHolder.bind(bulletin);
            }
        }

        // Motor image
        if (position == 3) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.bind(bulletin.getMotorImagePath());
            }
        }

        // Boat Specifications header
        if (position == 4) {
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(bulletin.getBoatModel());
            }
        }

        // Boat Length
        if (position == 5) {
            // The highlighted flag alternates true, false, true within each table section, always
            // starting with true at the section's first row, which gives the striped backgrounds.
            // The flags are hard-coded per row, so inserting a row means flipping the flags of the
            // rows after it in that section.
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_length),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_feet_inches_format),
                                bulletin.getBoatSpecifications().getLengthFeet(),
                                bulletin.getBoatSpecifications().getLengthTrailingInches()
                        ),
                        true
                );
            }
        }

        // Boat Beam
        if (position == 6) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_beam),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_feet_inches_format),
                                bulletin.getBoatSpecifications().getBeamFeet(),
                                bulletin.getBoatSpecifications().getBeamTrailingInches()
                        ),
                        false
                );
            }
        }

        // Boat Dry Weight (lbs.)
        if (position == 7) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                // The weight is run through decimalFormat first, so the lbs format string receives
                // text rather than a number; 2850.0 arrives as "2850".
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_dry_weight),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_lbs_format),
                                decimalFormat.format(bulletin.getBoatSpecifications().getDryWeightLbs())
                        ),
                        true
                );
            }
        }

        // Boat Maximum HP
        if (position == 8) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_maximum_hp),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_hp_format),
                                decimalFormat.format(bulletin.getBoatSpecifications().getMaxHorsepower())
                        ),
                        false
                );
            }
        }

        // Boat Fuel Capacity (gallons)
        if (position == 9) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_fuel_capacity),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_gallons_format),
                                decimalFormat.format(bulletin.getBoatSpecifications().getFuelCapacityGallons())
                        ),
                        true
                );
            }
        }

        // Weight as Tested (lbs.)
        if (position == 10) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_weight_as_tested),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_lbs_format),
                                decimalFormat.format(bulletin.getBoatSpecifications().getWeightAsTestedLbs())
                        ),
                        false
                );
            }
        }

        // Motor Specifications header
        if (position == 11) {
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(bulletin.getMotorName());
            }
        }

        // Motor HP
        if (position == 12) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_horsepower),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_hp_format),
                                decimalFormat.format(bulletin.getMotorSpecifications().getHorsepower())
                        ),
                        true
                );
            }
        }

        // Motor Induction
        if (position == 13) {
            // Induction is shown exactly as the bulletin holds it, with no unit formatting.
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_induction),
                        bulletin.getMotorSpecifications().getInduction(),
                        false
                );
            }
        }

        // Motor Displacement (cu in.)
        if (position == 14) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_displacement),
                        bulletin.getMotorSpecifications().getDisplacement(),
                        true
                );
            }
        }

        // Motor Weight estimated (lbs.)
        if (position == 15) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_weight_estimated),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_lbs_format),
                                decimalFormat.format(bulletin.getMotorSpecifications().getWeightLbs())
                        ),
                        false
                );
            }
        }

        // Motor Gear Ratio
        if (position == 16) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_gear_ratio),
                        bulletin.getMotorSpecifications().getGearRatio(),
                        true
                );
            }
        }

        // Engine Mounting Height header
        if (position == 17) {
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                // Unlike the boat and motor headers, which show the bulletin's boat model and
                // motor name, this header uses a fixed resource string.
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_engine_mounting_height));
            }
        }

        // Mounting Hole Position
        int completedMountingRows = 1;
        // completedMountingRows starts at 1 for the hole position row, which is always present,
        // and becomes 2 when a vent plate height exists, matching mountingHeightRows in
        // getItemViewType. Every later position is 17 plus this count plus that row's offset.
        if (position == 18) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_mounting_hole_position),
                        bulletin.getEngineMountingHeight().getMountingHolePosition(),
                        true
                );
            }
        }

        // Vent Plate Height (NOT ALWAYS PRESENT)
        if (!bulletin.getEngineMountingHeight().getVentilationPlateHeight().equals("null")) {
            // The increment happens whenever a vent plate value exists, whatever position is being
            // bound, so the offsets below are correct for every row and not just for position 19.
            completedMountingRows++;
            if (position == 19) {
                if (holder instanceof TableDataViewHolder) {
                    TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                    tableDataViewHolder.bind(
                            context.getString(R.string.performance_bulletin_detail_vent_plate_height),
                            bulletin.getEngineMountingHeight().getVentilationPlateHeight(),
                            false
                    );
                }
            }
        }

        // Propellers header
        if (position == 17 + completedMountingRows + 1) {
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_propellers));
            }
        }

        // Series
        if (position == 17 + completedMountingRows + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_series),
                        bulletin.getPropellerSpecifications().getSeries(),
                        true
                );
            }
        }

        // Diameter x Pitch
        if (position == 17 + completedMountingRows + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_diameter_x_pitch),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_diameter_x_pitch_format),
                                bulletin.getPropellerSpecifications().getDiameter(),
                                bulletin.getPropellerSpecifications().getPitch()
                        ),
                        false
                );
            }
        }

        // Part #
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_yamaha_part_number),
                        bulletin.getPropellerSpecifications().getPartNumber(),
                        true
                );
            }
        }

        // Material
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_propeller_material),
                        bulletin.getPropellerSpecifications().getMaterial(),
                        false
                );
            }
        }

        // Test Conditions
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1) {
            // The test conditions header sits five rows after the propeller header: the header
            // itself plus its four rows.
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_test_conditions));
            }
        }

        // Number of People
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_number_of_people),
                        String.valueOf(bulletin.getTestConditions().getNumberOfPeople()),
                        true
                );
            }
        }

        // Air/Water temp
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_air_water_temperature),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_air_water_temp_format),
                                bulletin.getTestConditions().getAirTemperatureFahrenheit(),
                                bulletin.getTestConditions().getWaterTemperatureFahrenheit()
                        ),
                        false
                );
            }
        }

        // Elevation
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_elevation),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_feet_format),
                                bulletin.getTestConditions().getElevationFeet()
                        ),
                        true
                );
            }
        }

        // Wind Velocity (mph)
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof TableDataViewHolder) {
                TableDataViewHolder tableDataViewHolder = (TableDataViewHolder) holder;
                tableDataViewHolder.bind(
                        context.getString(R.string.performance_bulletin_detail_wind_velocity),
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_wind_velocity_format),
                                bulletin.getTestConditions().getMinWindMph(),
                                bulletin.getTestConditions().getMaxWindMph()
                        ),
                        false
                );
            }
        }

        // Performance Data
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            // The performance header sits at 17 + completedMountingRows + 11, which is 29 with one
            // mounting row.
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_performance_data));
            }
        }

        // RPM/MPH/GPH/MPG labels row, counted as the first row of the table
        int completedPerformanceDataEntryRows = 1;
        // The labels row is bound with a null entry, which PerformanceDataEntryViewHolder treats
        // as the header of the table, and index 0.
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1) {
            if (holder instanceof PerformanceDataEntryViewHolder) {
                PerformanceDataEntryViewHolder performanceDataEntryViewHolder = (PerformanceDataEntryViewHolder) holder;
                performanceDataEntryViewHolder.bind(null, 0);
            }
        }

        // Performance Data Values
        for (PerformanceBulletin.PerformanceDataEntry dataEntry : bulletin.getPerformanceData()) {
            // Entry number k, counted from 1, sits at 17 + completedMountingRows + 12 + k and is
            // bound with index k - 1. With one mounting row the first entry is at 31 with index 0,
            // so unless it is notable it gets a white background.
            if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows) {
                if (holder instanceof PerformanceDataEntryViewHolder) {
                    PerformanceDataEntryViewHolder performanceDataEntryViewHolder = (PerformanceDataEntryViewHolder) holder;
                    performanceDataEntryViewHolder.bind(dataEntry, completedPerformanceDataEntryRows - 1);
                }
            }
            // Incremented for every entry, matched or not, so after the loop it equals the number
            // of entries plus the labels row. The graph and every later row then line up with
            // getItemViewType.
            completedPerformanceDataEntryRows++;
        }

        // Performance graph
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows) {
            // After the loop the counter is the number of entries plus one, so the graph lands one
            // row after the last entry. It receives the whole entry list plus the bulletin, whose
            // acceleration fields it reads.
            if (holder instanceof GraphViewHolder) {
                GraphViewHolder graphViewHolder = (GraphViewHolder) holder;
                graphViewHolder.bind(bulletin.getPerformanceData(), bulletin);
            }
        }

        // Comments header
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows + 1) {
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_comments));
            }
        }

        // Comments text
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows + 1 + 1) {
            if (holder instanceof StandardTextViewHolder) {
                StandardTextViewHolder standardTextViewHolder = (StandardTextViewHolder) holder;

                // The phone number starts empty so that a parse failure still leaves a string to
                // format.
                String phoneNumber = "";
                try {
                    // "US" is the default region used for numbers written without a country code;
                    // the NATIONAL format renders the number without its international prefix.
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    phoneNumber = phoneNumberUtil.format(
                            phoneNumberUtil.parse(bulletin.getManufacturerDetails().getPhone(), "US"),
                            PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                }
                catch (NumberParseException e) {
                    // On failure the exception only goes to standard error, and the row is still
                    // bound below with an empty phone number.
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                // The format resource's specifiers are matched to these eight values in order:
                // comments, bulletin number, manufacturer name, address, city, state, formatted
                // phone and website.
                standardTextViewHolder.bind(
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_comments_ypb_manufacturer_format),
                                bulletin.getComments(),
                                bulletin.getYpbNumber(),
                                bulletin.getManufacturerDetails().getName(),
                                bulletin.getManufacturerDetails().getAddress(),
                                bulletin.getManufacturerDetails().getCity(),
                                bulletin.getManufacturerDetails().getState(),
                                phoneNumber,
                                bulletin.getManufacturerDetails().getWebsite()
                        )
                );
            }
        }

        // Comments image
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows + 1 + 1 + 1) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // The manufacturer logo uses the same ImageViewHolder as the boat and motor
                // images, loaded from the logo URL.
                imageViewHolder.bind(bulletin.getManufacturerDetails().getLogoUrl());
            }
        }

        // Notice to Consumer
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows + 1 + 1 + 1 + 1) {
            // The notice header sits four rows after the graph.
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(context.getString(R.string.performance_bulletin_detail_notice_to_consumer));
            }
        }

        // Notice to Consumer text (static)
        if (position == 17 + completedMountingRows + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + completedPerformanceDataEntryRows + 1 + 1 + 1 + 1 + 1) {
            // This row's view type is small text, but it is bound through StandardTextViewHolder
            // because onCreateViewHolder uses that class for both text types.
            if (holder instanceof StandardTextViewHolder) {
                StandardTextViewHolder standardTextViewHolder = (StandardTextViewHolder) holder;
                standardTextViewHolder.bind(context.getString(R.string.performance_bulletin_detail_notice_to_consumer_text));
            }
        }
    }

    //endregion

    //region View Holder Classes

    class TopBufferViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps a spacer view that has no fields to fill; it is used for the first and last rows
         * and for any unexpected view type.
         */
        TopBufferViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the boat image, motor image and manufacturer logo rows.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
        }

        void bind(String imageUrl) {
            // Picasso loads the image asynchronously into the view; a load is issued on every
            // bind, so a recycled holder is given the image for its new row.
            Picasso.with(context).load(imageUrl).into(imageView);
        }
    }

    /**
     * Fills the four summary lines from the bulletin as a whole rather than from a single field.
     */
    private class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView engineModelTextView;
        private TextView boatModelTextView;
        private TextView configurationTextView;
        private TextView testDateTextView;

        SummaryViewHolder(View itemView) {
            super(itemView);

            engineModelTextView = itemView.findViewById(R.id.engineModelTextView);
            boatModelTextView = itemView.findViewById(R.id.boatModelTextView);
            configurationTextView = itemView.findViewById(R.id.configurationTextView);
            testDateTextView = itemView.findViewById(R.id.testDateTextView);
        }

        void bind(PerformanceBulletin bulletin) {
            // A new SimpleDateFormat is built on each bind. The pattern gives a two-digit day, a
            // month abbreviation in the default locale and a four-digit year, joined by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String testDate = dateFormat.format(bulletin.getTestDate());

            // The motor name is placed into a resource format string rather than shown bare.
            engineModelTextView.setText(
                    String.format(
                            Locale.getDefault(),
                            context.getString(R.string.performance_bulletin_detail_engine_yamaha),
                            bulletin.getMotorName()
                    )
            );

            boatModelTextView.setText(bulletin.getBoatModel());

            String configuration = "";

            // Engine counts 1 to 4 map to configuration strings. Any other count leaves the empty
            // string, and because setText always runs, a recycled holder does not keep the
            // previous bulletin's text.
            switch (bulletin.getNumberOfEngines()) {
                case 1:
                    configuration = context.getString(R.string.performance_bulletin_detail_configuration_single);
                    break;
                case 2:
                    configuration = context.getString(R.string.performance_bulletin_detail_configuration_twin);
                    break;
                case 3:
                    configuration = context.getString(R.string.performance_bulletin_detail_configuration_triple);
                    break;
                case 4:
                    configuration = context.getString(R.string.performance_bulletin_detail_configuration_quad);
                    break;
            }

            configurationTextView.setText(configuration);

            testDateTextView.setText(testDate);
        }
    }

    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }

        void bind(String text) {
            textView.setText(text);
        }
    }

    /**
     * Holds one label/value row of a specification table and its stripe colour.
     */
    class TableDataViewHolder extends RecyclerView.ViewHolder {
        private TextView labelTextView;
        private TextView dataTextView;

        TableDataViewHolder(View itemView) {
            super(itemView);

            labelTextView = itemView.findViewById(R.id.labelTextView);
            dataTextView = itemView.findViewById(R.id.dataTextView);
        }

        void bind(String label, String data, boolean highlighted) {
            labelTextView.setText(label);
            dataTextView.setText(data);

            // These are colour resource ids, which setBackgroundResource resolves. The background
            // is set on every bind because a reused holder may last have shown a row with the
            // opposite flag.
            int backgroundColor = highlighted
                    ? R.color.munsell
                    : R.color.white;
            itemView.setBackgroundResource(backgroundColor);
        }
    }

    /**
     * Serves both the standard and the small text view types, so it depends only on a TextView
     * with id textView that both layouts provide.
     */
    class StandardTextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        StandardTextViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }

        void bind(String text) {
            textView.setText(text);
        }
    }

    class GraphViewHolder extends RecyclerView.ViewHolder {
        private PerformanceDataChartLayout chartLayout;

        GraphViewHolder(View itemView) {
            super(itemView);

            chartLayout = itemView.findViewById(R.id.chartLayout);
        }

        /**
         * The chart takes the entry list directly. The text under it is built from up to two
         * acceleration label/value pairs on the bulletin.
         */
        void bind(ArrayList<PerformanceBulletin.PerformanceDataEntry> performanceDataEntries, PerformanceBulletin bulletin) {
            chartLayout.setDataEntries(performanceDataEntries);

            StringBuilder accelerationBuilder = new StringBuilder();

            // A pair is included only when both its label and its value are non-null.
            if (bulletin.getAccelerationLabel0() != null && bulletin.getAccelerationValue0() != null) {
                accelerationBuilder.append(
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_seconds_to_plane_format),
                                bulletin.getAccelerationLabel0(),
                                bulletin.getAccelerationValue0()
                        )
                );
            }

            if (bulletin.getAccelerationLabel1() != null && bulletin.getAccelerationValue1() != null) {
                // The newline goes in only when the first pair was written, so a lone second pair
                // has no leading blank line.
                if (accelerationBuilder.length() > 0) {
                    accelerationBuilder.append("\n");
                }
                accelerationBuilder.append(
                        String.format(
                                Locale.getDefault(),
                                context.getString(R.string.performance_bulletin_detail_seconds_to_plane_format),
                                bulletin.getAccelerationLabel1(),
                                bulletin.getAccelerationValue1()
                        )
                );
            }

            // When neither pair is present, an empty string is still passed, so a reused chart
            // drops any earlier acceleration text.
            chartLayout.setSecondsToPlaneText(accelerationBuilder.toString());
        }
    }

    class PerformanceDataEntryViewHolder extends RecyclerView.ViewHolder {
        private TextView rpmTextView;
        private TextView mphTextView;
        private TextView gphTextView;
        private TextView mpgTextView;

        PerformanceDataEntryViewHolder(View itemView) {
            super(itemView);

            rpmTextView = itemView.findViewById(R.id.rpmTextView);
            mphTextView = itemView.findViewById(R.id.mphTextView);
            gphTextView = itemView.findViewById(R.id.gphTextView);
            mpgTextView = itemView.findViewById(R.id.mpgTextView);
        }

        /**
         * Here position is the entry's index within the performance data, with 0 for the labels
         * row, not the adapter position. A null entry marks the labels row.
         */
        void bind(PerformanceBulletin.PerformanceDataEntry performanceDataEntry, int position) {
            int backgroundColor;

            if (performanceDataEntry == null) {
                rpmTextView.setText(context.getString(R.string.performance_bulletin_detail_rpm));
                mphTextView.setText(context.getString(R.string.performance_bulletin_detail_mph));
                gphTextView.setText(context.getString(R.string.performance_bulletin_detail_gph));
                mpgTextView.setText(context.getString(R.string.performance_bulletin_detail_mpg));

                // The labels row uses the same munsell colour as the highlighted table rows, and
                // bold text.
                backgroundColor = R.color.munsell;

                rpmTextView.setTypeface(Typeface.DEFAULT_BOLD);
                mphTextView.setTypeface(Typeface.DEFAULT_BOLD);
                gphTextView.setTypeface(Typeface.DEFAULT_BOLD);
                mpgTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else {
                rpmTextView.setText(String.valueOf(performanceDataEntry.getRpm()));
                mphTextView.setText(decimalFormat.format(performanceDataEntry.getMph()));
                gphTextView.setText(decimalFormat.format(performanceDataEntry.getGph()));
                mpgTextView.setText(decimalFormat.format(performanceDataEntry.getMpg()));

                // Notable entries get dark cerulean. Other entries alternate by index, even white
                // and odd munsell, so indices 0, 1 and 2 come out white, munsell and white,
                // continuing the stripe from the munsell labels row.
                backgroundColor = performanceDataEntry.isNotable()
                        ? R.color.dark_cerulean
                        : position % 2 == 0
                        ? R.color.white
                        : R.color.munsell;

                // The typeface is reset on every bind because a holder that last showed the bold
                // labels row would otherwise stay bold.
                rpmTextView.setTypeface(Typeface.DEFAULT);
                mphTextView.setTypeface(Typeface.DEFAULT);
                gphTextView.setTypeface(Typeface.DEFAULT);
                mpgTextView.setTypeface(Typeface.DEFAULT);
            }

            itemView.setBackgroundResource(backgroundColor);

            // White text appears only on notable entries, against their dark background; the
            // labels row and all other entries use black.
            int textColor = performanceDataEntry != null && performanceDataEntry.isNotable()
                    ? R.color.white
                    : R.color.black;

            // ContextCompat.getColor turns the resource id into a colour int, because setTextColor
            // takes a colour value, unlike setBackgroundResource above.
            rpmTextView.setTextColor(ContextCompat.getColor(context, textColor));
            mphTextView.setTextColor(ContextCompat.getColor(context, textColor));
            gphTextView.setTextColor(ContextCompat.getColor(context, textColor));
            mpgTextView.setTextColor(ContextCompat.getColor(context, textColor));
        }
    }

    //endregion
}
