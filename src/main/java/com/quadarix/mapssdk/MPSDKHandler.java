package com.quadarix.mapssdk;

import android.os.Handler;
import android.os.Looper;

/**
 * QuadaRix custom Handler for processing messages.
 */

final class MPSDKHandler extends Handler
{
    /**
     * Class for callback that need a callback when the animation in the map has finished.
     */
    public interface CancelableCallback
    {

        /**
         * The animation has been canceled from the map.
         */
        void onCancel();

        /**
         * The animation has finished after completing it without being canceled.
         */
        void onFinish();
    }

    /**
     * Constructor where a {@link Looper} is used for processing messages.
     *
     * @param myLooper The {@link Looper} to process the messages.
     */
    public MPSDKHandler(Looper myLooper)
    {
        // Messages are processed on the thread of the given looper.
        super(myLooper);
    }
}
