package com.belmenia.sdk;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents custom events as arbitrary strings
 * <p>
 * Description of the JSON
 * <br/>
 * {
 * date: (long) seconds of unix timestamp, <br/>
 * source: (string) name of event source,<br/>
 * name: example 'custom_event_name'<br/>
 * }<br/>
 * </p>
 */
class CustomEvent implements Event {

    private static final String JSON_NAME = "name";
    private static final String JSON_SOURCE = "source";
    private static final String JSON_DATE = "date";
    private static final char CSV_DELIMITER = ',';

    /**
     * Lets you create the event from a string coming from only csv
     *
     * @param csv the csv string you want to convert from
     * @return the new CustomEvent
     * @throws ParseException if there is a problem parsing the csv
     */
    public static CustomEvent createEventFromCsv(String csv) throws ParseException {
        // String.split drops trailing empty tokens, so the source slot must hold text. toCsv
        // writes "null" for a missing source, which keeps the count at 4.
        String[] parts = csv.split(",");
        if (parts.length > 4) {
            // The name may hold commas (a source holds none): it is all between the type and the
            // last two tokens.
            String name = csv.substring(csv.indexOf(',') + 1, csv.lastIndexOf(',', csv.lastIndexOf(',') - 1));
            parts = new String[] { parts[0], name, parts[parts.length - 2], parts[parts.length - 1] };
        }
        if (parts.length != 4) {
            throw new ParseException("Wrong number of tokens. Found <" + parts.length + "> should be 4", 0);
        }

        if (!"custom".equals(parts[0])) {
            throw new ParseException("First token is not 'custom'", 0);
        }

        // token order: type, name, date, source
        return new CustomEvent(
                tokenIsEmpty(parts[3]) ? null : parts[3],
                tokenIsEmpty(parts[2]) ? new Date() : new Date(Long.valueOf(parts[2])),
                tokenIsEmpty(parts[1]) ? null : parts[1]);
    }

    private static boolean tokenIsEmpty(String token) {
        return TextUtils.isEmpty(token) || "null".equals(token);
    }

    private String name = "";
    private String source;
    private Date createdAt = new Date();

    public CustomEvent() {

    }


    /**
     * Creates a new custom event
     *
     * @param name type of string to analyze.
     */
    public CustomEvent(String name) {
        this();
        this.setName(name);
    }

    /**
     * Creates a new custom event with the specified source.
     *
     * @param source type of source to save with the event.
     * @param name   string specific to the event
     */
    public CustomEvent(String source, String name) {
        // A source that EventSource rejects makes this constructor throw IllegalArgumentException.
        this(name);

        this.setSource(source);
    }

    /**
     * For csv, private for now
     *
     * @param source    the event source
     * @param createdAt the date the event was created
     * @param name      the event name
     */
    private CustomEvent(String source, Date createdAt, String name) {
        this(name);

        this.setSource(source);
        this.createdAt = createdAt;
    }

    /**
     * Generate JSON representation of the CustomEvent
     *
     * @return org.json.JSONObject of CustomEvent
     */
    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            json.put(JSON_NAME, name);
            // JSON carries seconds while CSV carries milliseconds: 90,000 ms is sent as 90.
            json.put(JSON_DATE, createdAt.getTime() / 1000); // send in seconds
            if (!TextUtils.isEmpty(source)) {
                json.put(JSON_SOURCE, source);
            }
        } catch (JSONException e) {
            Carnival.getLogger().e("Carnival", "Error converting CustomEvent to JSON: " + e.getLocalizedMessage());
        }

        return json;
    }

    /**
     * This generates a csv representation of the customEvent
     *
     * @return String containing the event as a CSV
     */
    @Override
    public String toCsv() {
        StringBuilder builder = new StringBuilder();

        builder.append("custom").append(CSV_DELIMITER);
        builder.append(name).append(CSV_DELIMITER);
        builder.append(createdAt.getTime()).append(CSV_DELIMITER);
        // A null source is written as the text "null", which createEventFromCsv reads back as
        // null.
        builder.append(source);

        return builder.toString();
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_CUSTOM;
    }

    /**
     * Returns the event name
     *
     * @return the event name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the event name
     *
     * @param name set the event name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the event source
     *
     * @return the event source
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the event source
     *
     * @param source a valid event source string
     */
    public void setSource(String source) {
        if (EventSource.isNameValid(source)) {
            this.source = source;
        } else
            throw new IllegalArgumentException("Event source (" + source + ") is not supported. See EventSource for valid sources");
    }

    /**
     * Gets the date the event was created
     *
     * @return the date the event was created
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object != null && object instanceof CustomEvent) {
            if (object == this) {
                equal = true;
            } else {
                CustomEvent other = (CustomEvent) object;
                equal = TextUtils.equals(name, other.name) && TextUtils.equals(source, other.source)
                        && (createdAt == null ? other.createdAt == null : createdAt.equals(other.createdAt));
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Combines name, source and createdAt, counting null as 0.
        int hash = 12;

        hash = 29 * hash + (this.name == null ? 0 : this.name.hashCode());
        hash = 29 * hash + (this.source == null ? 0 : this.source.hashCode());
        hash = 29 * hash + (this.createdAt != null ? this.createdAt.hashCode() : 0);

        return hash;
    }
}
