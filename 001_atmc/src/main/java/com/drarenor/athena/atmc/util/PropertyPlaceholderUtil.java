package com.drarenor.athena.atmc.util;

import org.springframework.util.PropertyPlaceholderHelper;

public class PropertyPlaceholderUtil {

    private static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("${", "}", null, true);

    /**
     * Replaces the placeholder ${name} in the text by the value; other placeholders stay as they are.
     */
    public static String resolve(String text, String name, String value) {
        return HELPER.replacePlaceholders(text, placeholder -> name.equals(placeholder) ? value : null);
    }
}
