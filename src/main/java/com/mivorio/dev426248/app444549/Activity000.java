/*
 * Shows the titles from R.array.activity_000_titles as a list and, on a tap, starts the screen
 * whose class name sits at the same index of R.array.activity_000_classes.
 */
package com.mivorio.dev426248.app444549;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen, "activity 000": lists the feed screens of R.array.activity_000_classes by
 * their titles and opens the one chosen.
 */
public class Activity000 extends ListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Both arrays are read by the same position, so they must have equal length and order; an
        // entry such as "Foo" names the class getPackageName() + ".Foo".
        String className = getPackageName() + "." + getResources().getStringArray(R.array.activity_000_classes)[position];
        try
        {
            startActivity(Tools.activityIntent(this, Class.forName(className)));
        }
        catch (ClassNotFoundException ex)
        {
            // A name that matches no class crashes the tap rather than being skipped.
            throw new IllegalStateException(ex);
        }
    }
}
