package com.quadarix.mapssdk;

import java.util.List;

/**
 * Loads images by URL; QuadaRix.getImageProvider() returns the one in use: the SDK's, or an app's
 * that QuadaRix.setImageProvider was given.
 */
public interface ImageProvider {
    void loadImageAsync(String url, OnSingleImageLoadedListener listener);

    void loadImagesAsync(List<String> urls, OnMultipleImagesLoadedListener listener);

    /**
     * clearCache drops loaded images; terminate ends the provider.
     */
    void clearCache();

    void terminate();
}
