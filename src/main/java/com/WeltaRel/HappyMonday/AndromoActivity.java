/*
 * Base for the app's screens: each subclass supplies its layout, whether it has a toolbar, and a
 * list of parent class names. onCreate inflates the layout, then installs the toolbar and shows Up
 * only when a listed parent differs from the running class. When Up is pressed,
 * onOptionsItemSelected starts that parent and finishes the current screen. ParentNavigationHelper
 * gives subclasses the same parent check.
 */
package com.WeltaRel.HappyMonday;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public abstract class AndromoActivity extends AppCompatActivity {

    // Static class for the Up rule
    public static class ParentNavigationHelper {

        /**
         * The parent is reachable when the activity names a parent class other than its own.
         */
        public boolean isParentReachable(AndromoActivity activity, String navigationStyle) {
            return activity.getParentClassName() != null;
        }
    }

    // Content methods

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public void onDelayedAdLoad() {
    }

    /**
     * Returns the first listed name that is not the running class, or null when every entry is its
     * own name or the list is empty. This is how the gallery gets no Up arrow while its photo
     * screen returns to it.
     */
    private String getParentClassName() {
        for (String name : getParentClassNamesArray()) {
            if (!name.equals(getClass().getName())) {
                return name;
            }
        }
        return null;
    }

    protected void setToolbarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    // Activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before findViewById below, which needs the inflated layout that holds R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                // CLEAR_TOP with SINGLE_TOP brings the existing parent back to the top.
                Intent intent = new Intent(this, Class.forName(getParentClassName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {

            }
        }
        // Reached for other items, or when the parent class name cannot be loaded.
        return super.onOptionsItemSelected(item);
    }
}
