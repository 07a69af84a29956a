/*
 * Builds the list screen's RecyclerView in onCreate: a grid or a single column depending on
 * getLayoutStyle(), an equal spacing around each cell, and the adapter from createAdapter(). Data
 * arrive later through swapCursor, which hands the cursor on to that adapter.
 */
package com.mivorio.dev426248.app444549;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A screen around the layout's RecyclerView: lays it out as the layout hooks say, gives it
 * createAdapter() and hands the loader's cursor to that adapter.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity
{
    private RecyclerView recyclerView;

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutColumns();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Style 1 is the grid; every other value gives a vertical list.
        if (getLayoutStyle() == 1)
        {
            // a grid: as many spans of getLayoutMinSpanSize() dp as the width holds, within the bounds
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
            // Width in dp over the smallest span width: 1080 px at density 3 is 360 dp, and over
            // 120 dp that gives 3 spans; this is then capped by the orientation's maximum and
            // raised to at least getLayoutMinSpans(), which wins if it exceeds the maximum.
            int spans = (int) (metrics.widthPixels / metrics.density / getLayoutMinSpanSize());
            recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans))));
        }
        else
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // half the gap on each side of a cell
        final int offset = Math.round(getDecorationSize() * metrics.density / 2);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Neighbours each add the offset, so two cells sit twice the offset apart while
                // the list's edges get one offset: 8 dp at density 3 gives 12 px per side and 24
                // px between cells.
                outRect.set(offset, offset, offset, offset);
            }
        });
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * Must come after onCreate, and createAdapter() must return an RssItemAdapter or a subclass,
     * else the cast throws ClassCastException.
     */
    public void swapCursor(Cursor cursor)
    {
        ((RssItemAdapter) recyclerView.getAdapter()).swapCursor(cursor);
    }
}
