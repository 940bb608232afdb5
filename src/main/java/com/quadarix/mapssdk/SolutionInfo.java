/*
 * Holds a solution's name, default language and language list in final fields, and answers whether
 * a language is offered, ignoring case.
 */
package com.quadarix.mapssdk;

import java.util.List;

/**
 * The name and languages of the current solution.
 */
public class SolutionInfo {

    private final String name;
    private final String defaultLanguage;
    private final List<String> availableLanguages;

    SolutionInfo(String name, String defaultLanguage, List<String> availableLanguages) {
        this.name = name;
        this.defaultLanguage = defaultLanguage;
        this.availableLanguages = availableLanguages;
    }

    public String getName() {
        return name;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<String> getAvailableLanguages() {
        return availableLanguages;
    }

    /**
     * True when the solution offers the language, compared ignoring case.
     */
    public boolean hasLanguage(String language) {
        // A null list offers no language.
        if (availableLanguages != null) {
            for (String available : availableLanguages) {
                // A null argument gives false here, and "EN" matches "en".
                if (available.equalsIgnoreCase(language)) {
                    return true;
                }
            }
        }
        return false;
    }
}
