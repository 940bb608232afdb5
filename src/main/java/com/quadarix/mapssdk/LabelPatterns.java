package com.quadarix.mapssdk;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Patterns for parsing floors, normalising search text and filling label templates.
 */
final class LabelPatterns {

    /**
     * Matches an optional sign followed by digits, e.g. "-1", "+2" or "3".
     */
    static final Pattern INTEGER_PATTERN = Pattern.compile("[-+]?\\d+");
    static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * Each separator becomes a space, so "B-12" and "B 12" normalise alike.
     */
    static final Pattern SEPARATOR_PATTERN = Pattern.compile("[-_/.,;:]");

    /**
     * Label template tokens: the first name passed to the label (the location's name) and the
     * second one (its external id).
     */
    static final Pattern namePattern = Pattern.compile("\\{\\{name\\}\\}");
    static final Pattern externalIdPattern = Pattern.compile("\\{\\{externalId\\}\\}");

    /**
     * The ways that change level; a U-turn between two of them (e.g. on a stair landing) is no step of its own.
     */
    static final Pattern HIGHWAY_PATTERN = Pattern.compile("steps|escalator|elevator|ramp|wheelchairramp|wheelchairlift");

    /**
     * Search text as queries and locations are compared: lower-cased with the ROOT locale,
     * separators made spaces, runs of whitespace one space, trimmed.
     */
    static String normalizeSearchText(String text) {
        // ROOT keeps lower-casing independent of the device locale. Example: "  Room_12-B "
        // becomes "room 12 b".
        return WHITESPACE_PATTERN.matcher(SEPARATOR_PATTERN.matcher(text.trim().toLowerCase(Locale.ROOT)).replaceAll(" "))
                .replaceAll(" ")
                .trim();
    }

    private LabelPatterns() {
    }
}
