/*
 * Looks up a feed screen's title by its index in the titles array, with -1 standing for a screen
 * that is not listed.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;

/**
 * The feed screens' titles, in the order of R.array.activity_000_classes.
 */
public final class FeedTitles
{
    /**
     * Returns "" for the index -1 of a screen that the array does not list.
     */
    public static String getTitle(Context context, int index)
    {
        // Any other index outside the array throws ArrayIndexOutOfBoundsException.
        return index == -1 ? "" : context.getResources().getStringArray(R.array.activity_000_titles)[index];
    }
}
