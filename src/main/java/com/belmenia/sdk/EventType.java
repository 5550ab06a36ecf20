/*
 * The two kinds of event an Event names through getType.
 */
package com.belmenia.sdk;

enum EventType {
    TYPE_CUSTOM,
    TYPE_SESSION
}
