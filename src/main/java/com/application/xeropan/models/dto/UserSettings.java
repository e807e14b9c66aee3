package com.application.xeropan.models.dto;

import java.util.HashMap;

/**
 * The options the server keeps for a user, by option key; a value of "1" (or "true") means the
 * option is on.
 */
public class UserSettings extends HashMap<String, String> {

    public boolean contains(String key) {
        return containsKey(key);
    }

    public boolean getValue(String key) {
        String value = get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
