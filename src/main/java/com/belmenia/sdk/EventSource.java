package com.belmenia.sdk;

/**
 * Where a logged event comes from; its name is sent as the event's "source".
 */
public enum EventSource {
    SOURCE_CARNIVAL("sdk");

    private final String name;

    EventSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null means no source and is valid; any other name must be one of the sources.
     */
    public static boolean isNameValid(String name) {
        if (name == null) {
            return true;
        }
        for (EventSource source : values()) {
            if (source.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
