package com.belmenia.sdk;

/**
 * How a message was seen; the code is sent as a session event's code.
 */
public enum CarnivalImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW(2001);

    private final int code;

    CarnivalImpressionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
