package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Gives the image and the size of a cluster marker.
 */
public interface MPLocationClusterImageAdapter {

    Bitmap getImage(String clusterId, List<MPLocation> locations, ImageSize size);

    /**
     * Sized by the number of locations in the cluster alone.
     */
    ImageSize getImageSize(String clusterId, int count);
}
