package com.quadarix.mapssdk;

import android.graphics.Bitmap;

/**
 * One image of a batch load: the bitmap (null when it could not be loaded) and the HTTP status.
 */
public class MPImageBatchItem {
    public Bitmap bitmap;
    /**
     * Kept also when the bitmap is null, so a failure can be told apart.
     */
    public int httpStatus;

    public MPImageBatchItem(Bitmap bitmap, int httpStatus) {
        this.bitmap = bitmap;
        this.httpStatus = httpStatus;
    }
}
