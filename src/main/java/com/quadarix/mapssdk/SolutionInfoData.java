/*
 * Gson model of the solution document, one field per JSON key, null when the key is missing; both
 * solution loaders parse it, and SolutionProvider writes it back to the cache.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The solution document of the content server.
 */
final class SolutionInfoData implements MPModelBase {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("defaultLanguage")
    String defaultLanguage;

    @SerializedName("mapClientUrl")
    String mapClientUrl;

    @SerializedName("availableLanguages")
    List<String> availableLanguages;

    @SerializedName("types")
    List<String> types;

    @SerializedName("positionProviderConfigs")
    Map<String, Object> positionProviderConfigs;
}
