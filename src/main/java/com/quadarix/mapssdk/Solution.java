/*
 * Public model of a solution with no setters: its package-level fields can be set only from within
 * the package, and each getter returns the field as held, so callers share the same lists and map.
 */
package com.quadarix.mapssdk;

import java.util.List;
import java.util.Map;

/**
 * The solution an API key opens: its id, name, languages, location types and position provider
 * settings.
 */
public class Solution implements MPModelBase {

    String id;
    String name;
    String defaultLanguage;
    String mapClientUrl;
    List<String> availableLanguages;
    List<String> types;
    /**
     * Values are untyped Objects that readers must cast.
     */
    Map<String, Object> mPositionProviderConfigs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getMapClientUrl() {
        return mapClientUrl;
    }

    public List<String> getAvailableLanguages() {
        return availableLanguages;
    }

    public List<String> getTypes() {
        return types;
    }

    public Map<String, Object> getPositionProviderConfigs() {
        return mPositionProviderConfigs;
    }
}
