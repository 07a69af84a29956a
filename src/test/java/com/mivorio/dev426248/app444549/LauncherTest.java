/*
 * Robolectric test that starts the launcher activity and checks that its list shows the five feed
 * titles in order. It then clicks the third title and checks that the next activity started is
 * Rss93942.
 */
package com.mivorio.dev426248.app444549;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Test
    public void listsTheFeedTitlesAndOpensTheOneChosen()
    {
        Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = launcher.getListView();
        String[] titles = { "Mountains", "Oceans", "Cities", "Forests", "Deserts" };
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], list.getItemAtPosition(i));
        }

        // Position 2 is "Cities", the third title; the clicked view passed in is null.
        list.performItemClick(null, 2, 2);
        assertEquals(Rss93942.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
