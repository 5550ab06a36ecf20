/*
 * Holds one session event (its code, an optional message id and its creation time) and converts it
 * both ways. toCsv writes the line that createEventFromCsv reads back, and toJson gives the form
 * posted to the server. The time survives the CSV round trip in milliseconds, but JSON carries it
 * in whole seconds.
 */
package com.belmenia.sdk;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message impression or interaction, named by its numeric code (e.g. "2003", an in-app tap).
 * JSON: {"code", "message_id", "date" (seconds)}; CSV: session,code,millis,messageId.
 */
class SessionEvent implements Event {
    private final String code;
    private String messageId;
    /**
     * Defaults to construction time; createEventFromCsv overwrites it with the stored
     * milliseconds.
     */
    private Date createdAt = new Date();

    SessionEvent(String code) {
        this.code = code;
    }

    static SessionEvent createEventFromCsv(String csv) throws ParseException {
        String[] parts = csv.split(",");
        // A line with any other part count, or another first field, is rejected;
        // "session,2003,1500000000000,null" splits into exactly four parts.
        if (parts.length != 4 || !"session".equals(parts[0])) {
            throw new ParseException("Not a session event: " + csv, 0);
        }
        SessionEvent event = new SessionEvent(parts[1]);
        event.createdAt = new Date(Long.parseLong(parts[2]));
        // toCsv writes a null id as the text "null" through string concatenation, so that text is
        // turned back into null here.
        event.messageId = "null".equals(parts[3]) ? null : parts[3];
        return event;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // putOpt leaves the key out when messageId is null.
            json.putOpt("message_id", messageId);
            // Integer division truncates: 1500000000999 ms becomes 1500000000.
            json.put("date", createdAt.getTime() / 1000);
        } catch (JSONException e) {
            // The partly filled object is still returned after the error is logged.
            Carnival.getLogger().e(Global.LOG_TAG, "Error converting SessionEvent to JSON: " + e.getLocalizedMessage());
        }
        return json;
    }

    @Override
    public String toCsv() {
        return "session," + code + "," + createdAt.getTime() + "," + messageId;
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_SESSION;
    }
}
