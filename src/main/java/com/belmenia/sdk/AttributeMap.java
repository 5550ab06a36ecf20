package com.belmenia.sdk;

import java.util.HashMap;

/**
 * Device attributes by name for Carnival.setAttributes. A value is a String, Integer, Float,
 * Boolean, Date or an ArrayList of one of them; null or an empty list removes the attribute.
 */
public class AttributeMap extends HashMap<String, Object> {
}
