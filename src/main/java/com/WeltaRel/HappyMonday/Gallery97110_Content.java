/*
 * Detail screen that shows one gallery photo, chosen by the index_position extra and decoded from
 * the assets into the R.id.photo view. The base class's onCreate inflates the layout and installs
 * the toolbar, with Up pointing at the first class in activity_000_classes other than this one.
 * This class then sets the title and loads the image.
 */
package com.WeltaRel.HappyMonday;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Gallery97110_Content extends AndromoActivity {

    /**
     * One helper is shared by every instance, because its check depends only on the activity
     * passed in.
     */
    private static AndromoActivity.ParentNavigationHelper helper = new AndromoActivity.ParentNavigationHelper();

    // Content methods

    @Override
    protected void setContentView() {
        setContentView(R.layout.gallery97110_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97110_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Activity lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate, because that is what installs the support action bar this
        // call needs.
        setToolbarTitle(R.string.Gallery97110_activity_title);

        // The photo at the position tapped in Gallery97110, at the screen's width
        int index = getIntent().getIntExtra("index_position", 0);
        String[] files = getResources().getStringArray(R.array.Gallery97110_photo_files);
        // A missing index_position extra gives the first photo; an empty entry in the file list
        // skips the load and leaves the view blank.
        if (!"".equals(files[index])) {
            try {
                InputStream imageStream = getAssets().open("Gallery97110/gallery_1/" + files[index]);
                ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(imageStream));
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
