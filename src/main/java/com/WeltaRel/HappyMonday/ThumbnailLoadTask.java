package com.WeltaRel.HappyMonday;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public final class ThumbnailLoadTask {

    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /**
     * Shows the thumbnail only while the view still waits for this asset; a recycled view has
     * been re-tagged for another one.
     */
    void onThumbnailLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
