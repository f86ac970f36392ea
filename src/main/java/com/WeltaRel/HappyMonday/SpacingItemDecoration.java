/*
 * Adds the same pixel margin on all four sides of every RecyclerView item, converting the dp value
 * once in the constructor.
 */
package com.WeltaRel.HappyMonday;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    // The space around each cell, in dp
    public SpacingItemDecoration(Context context, float spacingDp) {
        // Example: 4 dp at density 2.0 gives 8 px, so two neighbouring cells end up 16 px apart.
        spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
