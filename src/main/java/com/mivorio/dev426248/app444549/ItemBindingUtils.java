/*
 * The contract by which a recycler screen's adapter inflates and fills each of its cells.
 */
package com.mivorio.dev426248.app444549;

import android.database.Cursor;
import android.view.View;

/**
 * A list cell: its layout, and how one row of the items cursor fills it.
 */
public interface ItemBindingUtils
{
    int getLayout();

    void bind(View view, Cursor cursor);
}
