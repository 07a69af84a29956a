/*
 * Checks the Rss65535 list screen: that opening it stores one channel and lays out its served
 * photos in 16:9 cells, when it refreshes by itself and when by hand, and what taps and long
 * presses start. Refreshes are driven by hand. The started RssService intent is read from the
 * shadow, and a refresh's end is produced by broadcasting FEED_PROCESSED for the feed URL, then
 * idling the main looper so the receiver runs. BrowserFeed is a minimal list screen that tests the
 * browser link mode on its own.
 */
package com.mivorio.dev426248.app444549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest
{
    /**
     * Expected in the URL extra of every service intent that Rss65535 starts.
     */
    private static final String URL = "http://localhost:18765/Rss65535.xml";

    private static Cursor channels()
    {
        return RuntimeEnvironment.getApplication().getContentResolver().query(RssContract.ChannelContract.CONTENT_URI, null, null, null, null);
    }

    private static void endRefresh(Rss65535 activity)
    {
        // FEED_PROCESSED for this URL ends the screen's refresh; idling delivers the broadcast to
        // the receiver before the caller goes on.
        activity.sendBroadcast(new Intent("com.mivorio.dev426248.app444549.intent.action.FEED_PROCESSED").putExtra("URL", URL));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOneChannelAndListsTheStoredItemsAsPhotos() throws Exception
    {
        // A first screen is opened and finished before openRss65535 opens another, so a single
        // channel row shows that reopening adds no second row.
        Robolectric.buildActivity(Rss65535.class).setup().get().finish();
        RecyclerView list = FeedServer.openRss65535();

        assertEquals(1, channels().getCount());
        String[] titles = { "Blue ridge", "Snow peak", "Slate cliff" };
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++)
        {
            View cell = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) cell.findViewById(R.id.photo)).getDrawable());
            // Integer division sets the expected height: a cell 400 pixels wide must be 225 high,
            // and other widths round down.
            assertEquals(cell.getWidth() * 9 / 16, cell.getHeight());
        }
    }

    private static void assertAutomaticRefresh(Rss65535 activity, String lastUpdate, boolean expected)
    {
        // The refresh started at launch is ended first, so the guard judges only the last_update
        // written next.
        endRefresh(activity);
        ContentValues values = new ContentValues();
        values.put("last_update", lastUpdate);
        // With no selection, every channel row is updated; here that is the single row the screen
        // stored.
        activity.getContentResolver().update(RssContract.ChannelContract.CONTENT_URI, values, null, null);
        shadowOf(activity).clearStartedServices();
        // false asks for a refresh that the screen may skip; if the assertion fails, its message
        // names the last_update being tried.
        activity.refreshFeed(false);
        assertEquals(lastUpdate, expected, shadowOf(activity).getNextStartedService() != null);
    }

    private static String minutesAgo(int minutes)
    {
        // Uses UTC and the yyyy-MM-dd HH:mm:ss form of the channel's last_update; the fixed width
        // makes string order match time order.
        return LocalDateTime.now(ZoneOffset.UTC).minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void refreshesByItselfWhenLastUpdateIsEmptyUnreadableOrOlderThanFiveMinutes()
    {
        Rss65535 activity = Robolectric.buildActivity(Rss65535.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        // setup alone starts the first refresh for the feed URL.
        assertEquals(URL, service.getStringExtra("URL"));

        // Four minutes is inside the five-minute limit and starts nothing; six minutes, an
        // unreadable value and an empty one each start a refresh.
        assertAutomaticRefresh(activity, minutesAgo(4), false);
        assertAutomaticRefresh(activity, minutesAgo(6), true);
        assertAutomaticRefresh(activity, "rubbish", true);
        assertAutomaticRefresh(activity, "", true);
    }

    @Test
    public void manualRefreshStartsWhateverTheGuardSaysAndEndsOnFeedProcessed()
    {
        Rss65535 activity = Robolectric.buildActivity(Rss65535.class).setup().get();
        endRefresh(activity);
        Cursor channel = channels();
        channel.moveToFirst();
        String lastUpdate = channel.getString(channel.getColumnIndexOrThrow("last_update"));
        // Ending a refresh stamps last_update with the current time, which compares later than one
        // minute ago as a string.
        assertTrue(lastUpdate.compareTo(minutesAgo(1)) > 0);

        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        for (int i = 0; i < 2; i++)
        {
            shadowOf(activity).clearStartedServices();
            // The menu item starts a refresh right after one finished, where an automatic refresh
            // would be skipped.
            assertTrue(activity.onOptionsItemSelected(refresh));
            assertEquals(URL, shadowOf(activity).getNextStartedService().getStringExtra("URL"));
            activity.sendBroadcast(new Intent("com.mivorio.dev426248.app444549.intent.action.FEED_STARTING").putExtra("URL", URL));
            shadowOf(Looper.getMainLooper()).idle();
            // FEED_STARTING for this URL expands the item's action view and FEED_PROCESSED
            // collapses it, which this loop checks twice in a row.
            assertTrue(refresh.isActionViewExpanded());
            endRefresh(activity);
            assertFalse(refresh.isActionViewExpanded());
        }
    }

    @Test
    public void aScreenRefreshesItsOwnFeedAfterAnotherScreenWasOpened()
    {
        ActivityController<Rss65535> first = Robolectric.buildActivity(Rss65535.class).setup();
        endRefresh(first.get());
        // first pauses, a screen of another feed opens and pauses over it, and then first resumes;
        // the forced refresh must still use first's own URL.
        first.pause();
        Robolectric.buildActivity(Rss93941.class).setup().pause();
        shadowOf(first.get()).clearStartedServices();
        first.resume();
        first.get().refreshFeed(true);
        assertEquals(URL, shadowOf(first.get()).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void tappingAPhotoOpensThePhotoDetail() throws Exception
    {
        RecyclerView list = FeedServer.openRss65535();
        list.getChildAt(1).performClick();

        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        Cursor channel = channels();
        channel.moveToFirst();
        assertEquals(channel.getLong(0), intent.getLongExtra("CHANNELID", -1));
        // These extras give the detail the list's title, its theme and an Up intent back to
        // Rss65535.
        assertEquals("Mountains", intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertEquals(R.style.ActivityTheme_Rss65535, intent.getIntExtra("ThemeResourceId", 0));
        assertEquals(Rss65535.class.getName(), ((Intent) intent.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        // For this feed, the photo detail offers wallpaper and download but hides the text, as the
        // detail tests expect.
        assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        assertTrue(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
        assertFalse(intent.getBooleanExtra("PHOTO_TEXT", true));
    }

    @Test
    public void longPressSharesTheLink() throws Exception
    {
        RecyclerView list = FeedServer.openRss65535();
        list.getChildAt(0).performLongClick();

        Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text is the item link followed by a colon and nothing after it.
        assertEquals("http://localhost:18765/Rss65535/1: ", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browserModeOpensTheLinkOrTellsThatNoneCan()
    {
        BrowserFeed activity = Robolectric.buildActivity(BrowserFeed.class).setup().get();
        // A one-row cursor with only a link column, already moved to its row, is passed as the
        // clicked item.
        MatrixCursor cursor = new MatrixCursor(new String[] { "link" });
        cursor.addRow(new Object[] { "http://example.test/a" });
        cursor.moveToFirst();

        activity.onItemClick(cursor, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.test/a", view.getDataString());
        assertNull(ShadowToast.getLatestToast());

        // checkActivities(true) makes Robolectric fail startActivity for intents that no activity
        // resolves, so the second click takes the error path and shows the error_loading_url
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onItemClick(cursor, 0);
        assertEquals(activity.getString(R.string.error_loading_url), ShadowToast.getTextOfLatestToast());
    }

    /** A list screen in link mode BROWSER, with no feed. */
    public static class BrowserFeed extends RSSActivityBase
    {
        /**
         * Only the link mode is exercised; the other overrides give an empty feed URL, a single
         * column and zero sizes.
         */
        @Override protected int getLinkMode() { return LinkMode.BROWSER; }
        @Override protected void prepareIntent(Intent intent) { }
        @Override protected String getFeedUrl() { return ""; }
        @Override protected String getContentType() { return "RSS Feed"; }
        @Override protected String getActivityTitle() { return ""; }
        @Override protected void onRefreshStopped() { }
        @Override protected void onRefreshStarting() { }
        @Override protected Class<?> getDetailActivityClass() { return null; }
        @Override protected Intent getUpIntent() { return null; }
        @Override protected int getThemeResourceId() { return 0; }
        @Override protected void setContentView() { setContentView(R.layout.photo_feed_main); }
        @Override public String[] getParentClassNamesArray() { return new String[0]; }
        @Override protected boolean isParentReachable() { return false; }
        @Override public ItemBindingUtils getItemBindingUtils() { return new PhotoItemBindingUtils(); }
        @Override protected int getLayoutStyle() { return 0; }
        @Override protected int getLayoutColumns() { return 1; }
        @Override protected RecyclerView.Adapter createAdapter() { return new RssItemAdapter(this, this, this); }
        @Override protected float getDecorationSize() { return 0; }
        @Override protected int getDecorationType() { return 0; }
        @Override protected int getLayoutMinSpans() { return 1; }
        @Override protected int getLayoutMaxSpansPortrait() { return 1; }
        @Override protected int getLayoutMaxSpansLandscape() { return 1; }
        @Override protected float getLayoutMinSpanSize() { return 0; }
        @Override protected float getLayoutMaxSpanSize() { return 0; }
        @Override protected boolean getLayoutMatchNaturalSpanSize() { return false; }
        @Override protected boolean getHandleCustomWindowColor() { return false; }
    }
}
