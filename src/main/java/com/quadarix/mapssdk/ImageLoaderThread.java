package com.quadarix.mapssdk;

/**
 * A thread for one loading task (locations, images, tile bundles).
 */
class ImageLoaderThread extends Thread {

    ImageLoaderThread(Runnable task) {
        // Every loader thread gets this same name.
        super(task, "QuadaRix-loader");
    }
}
