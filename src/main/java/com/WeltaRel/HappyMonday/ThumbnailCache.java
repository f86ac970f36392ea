/*
 * Keeps one downsampled thumbnail per asset path for the whole app and loads missing ones in the
 * background. loadThumbnail answers from the map at once, or else queues a decode on a single
 * worker thread. The decoded result is posted back to the main looper, where it is stored and
 * handed to the ThumbnailLoadTask, so the map is written only on the main thread.
 */
package com.WeltaRel.HappyMonday;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailCache {

    private static ThumbnailCache instance;

    private final Context context;
    private final int thumbSize;
    private final HashMap<String, BitmapDrawable> thumbnails = new HashMap<String, BitmapDrawable>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCache(Context context) {
        this.context = context;
        // Cells are at most a third of the shorter screen side, as computed in Gallery97110.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080×1920 screen gives 360 px. The floor of 1 keeps the halving loop in
        // decode finite on a tiny display.
        thumbSize = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
    }

    // One cache per app
    public static synchronized ThumbnailCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, such as a fresh test application, starts a new cache
        // with an empty map.
        if (instance == null || instance.context != app) {
            instance = new ThumbnailCache(app);
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail at once. Otherwise it returns null, decodes the asset off the
     * main thread, keeps it, and hands it to the task on the main thread.
     */
    public BitmapDrawable loadThumbnail(final String assetPath, final ThumbnailLoadTask task) {
        BitmapDrawable cached = thumbnails.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // A second request for a path that is still loading queues its own decode; each result is
        // stored in turn, so the last one delivered stays cached.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode caches nothing and never calls the task, so a later
                        // request tries again.
                        if (drawable != null) {
                            thumbnails.put(assetPath, drawable);
                            task.onThumbnailLoaded(drawable);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions. Its stream is used up, so the image is
            // opened again below with fresh options that decode the pixels.
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            // Halve the size while the shorter side stays at least one cell wide.
            int sampleSize = 1;
            // Example: a 2000×1500 image with thumbSize 360 passes at 1500/2=750 and 1500/4=375,
            // then stops at 1500/8=187. That leaves sampleSize 4 and a 500×375 bitmap.
            while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= thumbSize) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream image = context.getAssets().open(assetPath);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeStream(image, null, options));
            image.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
