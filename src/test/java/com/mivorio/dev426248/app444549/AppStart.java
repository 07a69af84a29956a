/*
 * Runs with no assertions, so it fails only when a step throws. Each screen goes through
 * Robolectric's full activity lifecycle, and the launcher's list decides which feed screens open.
 * FeedServer runs the service that each screen started, and the server stays open across the whole
 * loop so that every screen can fetch its feed.
 */
package com.mivorio.dev426248.app444549;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): serves stubs/feeds on localhost, launches the
 * manifest's launcher activity, opens each feed screen from it, runs the RssService that the
 * screen started, prints the titles that it lists and saves a PNG of each screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart
{
    private static Activity launch(Intent intent) throws Exception
    {
        // The component's class name is loaded by reflection, so an intent whose component is not
        // an Activity fails here with a ClassCastException.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static void save(Activity activity) throws Exception
    {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height; the w411dp-h731dp-xhdpi qualifiers give a display of 822 by 1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is named after the simple class name,
        // so two screens of one class write to the same PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception
    {
        try (FeedServer server = new FeedServer())
        {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Activity launcher = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
            save(launcher);
            ListView titles = (ListView) launcher.findViewById(android.R.id.list);
            for (int i = 0; i < titles.getCount(); i++)
            {
                // A click at position i with a null view runs the launcher's item listener, and
                // the shadow then hands back the feed screen that it started.
                titles.performItemClick(null, i, i);
                Activity screen = launch(shadowOf(launcher).getNextStartedActivity());
                RecyclerView list = FeedServer.runStartedServiceAndList(screen);
                System.out.println(titles.getItemAtPosition(i) + ":");
                // runStartedServiceAndList has already waited until every item has a child cell,
                // so each stored title prints once.
                for (int cell = 0; cell < list.getChildCount(); cell++)
                {
                    System.out.println("  " + ((TextView) list.getChildAt(cell).findViewById(R.id.title)).getText());
                }
                save(screen);
            }
        }
    }
}
