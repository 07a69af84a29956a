/*
 * Backs a fragment pager with a cursor: the page count is the row count, and each page is built by
 * the subclass from the row at its position. swapCursor replaces the rows and rebuilds every page.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per row of the items cursor, each made by createFragment with the cursor moved to its
 * row.
 */
public abstract class ContentPagerAdapter extends FragmentStatePagerAdapter
{
    private Cursor cursor;

    public ContentPagerAdapter(Context context, FragmentManager fm)
    {
        super(fm);
    }

    public abstract Fragment createFragment(Cursor cursor);

    /**
     * The previous cursor is not closed here; whoever handed it over keeps it.
     */
    public void swapCursor(Cursor cursor)
    {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor()
    {
        return cursor;
    }

    @Override
    public int getCount()
    {
        // No cursor yet means no pages.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(int position)
    {
        // The one cursor is moved for every page, so createFragment must copy what it needs at
        // once rather than keep the cursor.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // a new cursor makes every page anew
        return POSITION_NONE;
    }
}
