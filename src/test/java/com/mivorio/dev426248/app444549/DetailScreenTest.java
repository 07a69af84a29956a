/*
 * Checks two detail screens. The photo detail is reached by tapping a cell of the Rss65535 grid
 * served from stubs/feeds; the classic detail is fed by channel and item rows inserted through the
 * content provider. open builds a screen through its lifecycle, then idles until the pager has
 * pages, because the rows come from a background query. shownPage and menu then read the current
 * page and the toolbar.
 */
package com.mivorio.dev426248.app444549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest
{
    /** The intent of a tap on the photo at position in Rss65535, opened from stubs/feeds. */
    private static Intent tap(int position) throws Exception
    {
        // openRss65535 returns only after every photo cell is laid out, so the child at position
        // exists and can be clicked.
        RecyclerView list = FeedServer.openRss65535();
        list.getChildAt(position).performClick();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static <T extends RSSContentActivity> T open(Class<T> detailClass, Intent intent) throws Exception
    {
        T detail = Robolectric.buildActivity(detailClass, intent).setup().get();
        // Idling once is not enough, because the pages come from a background loader; with no
        // rows, this wait lasts until FeedServer's ten-second deadline.
        FeedServer.idleUntil(() -> detail.pagerAdapter.getCount() > 0);
        return detail;
    }

    private static View shownPage(RSSContentActivity detail)
    {
        // The fragment at the pager's current item is the page on screen, which is not necessarily
        // the first.
        return ((Fragment) detail.pagerAdapter.instantiateItem(detail.pager, detail.pager.getCurrentItem())).getView();
    }

    private static Menu menu(RSSContentActivity detail)
    {
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void photoDetailPagesFromTheTappedPhotoSharesItAndGoesUp() throws Exception
    {
        RSSPhotoContentActivity detail = open(RSSPhotoContentActivity.class, tap(1));
        // Tapping position 1 gives a pager over all three served photos, opened on the second
        // photo rather than the first.
        assertEquals(3, detail.pagerAdapter.getCount());
        assertEquals(1, detail.pager.getCurrentItem());
        assertEquals("Mountains", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        TypedValue colorPrimary = new TypedValue();
        detail.getTheme().resolveAttribute(android.R.attr.colorPrimary, colorPrimary, true);
        // colorPrimary comes from the theme that the list passed as ThemeResourceId, so this
        // checks that the detail took on the feed's theme.
        assertEquals(0xFF90CAF9, colorPrimary.data);
        View page = shownPage(detail);
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        // The list sends PHOTO_TEXT false, so the page hides its text.
        assertEquals(View.GONE, page.findViewById(R.id.text).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title, a colon and the link; the served links count from 1, so
        // zero-based position 1 shares Rss65535/2.
        assertEquals("Snow peak: http://localhost:18765/Rss65535/2", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(Rss65535.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stands for Robolectric's own WallpaperManager shadow, which names a class that SDK 35 lacks
     * (WallpaperDescription), so that no WallpaperManager can be had under it.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperRecorder
    {
        /**
         * Static so the test can read what the activity set; it is never reset, so it keeps the
         * last bitmap set in the run.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which)
        {
            wallpaper = fullImage;
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperRecorder.class)
    public void setsTheShownPhotoAsWallpaperAndDownloadsItIntoPictures() throws Exception
    {
        // The extra overrides the PHOTO_TEXT false that the list sent, so the title and text of
        // the third photo show.
        RSSPhotoContentActivity detail = open(RSSPhotoContentActivity.class, tap(2).putExtra("PHOTO_TEXT", true));
        View page = shownPage(detail);
        assertEquals("Slate cliff", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A slate cliff in solid #546E7A.", ((TextView) page.findViewById(R.id.text)).getText().toString());

        detail.onOptionsItemSelected(menu(detail).findItem(R.id.wallpaper));
        assertEquals(160, WallpaperRecorder.wallpaper.getWidth());
        // The bitmap that reaches setBitmap is expected at 160 by 90, not scaled to the screen.
        assertEquals(90, WallpaperRecorder.wallpaper.getHeight());

        detail.onOptionsItemSelected(menu(detail).findItem(R.id.download));
        // Request 0 is the first download recorded; the served files count from 1, so position 2
        // downloads Rss65535-3.png.
        DownloadManager.Request request = shadowOf((DownloadManager) detail.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(Uri.parse("http://localhost:18765/Rss65535-3.png"), shadowOf(request).getUri());
        File destination = new File(shadowOf(request).getDestination().getPath());
        // Only the last folder and the file name are compared, because the absolute destination
        // depends on Robolectric's storage root.
        assertEquals(Environment.DIRECTORY_PICTURES + "/Rss65535-3.png", destination.getParentFile().getName() + "/" + destination.getName());
    }

    private static long insertChannel(ContentResolver resolver)
    {
        ContentValues values = new ContentValues();
        values.put("link", "http://localhost/feed.xml");
        return ContentUris.parseId(resolver.insert(RssContract.ChannelContract.CONTENT_URI, values));
    }

    private static void insertItem(ContentResolver resolver, long channelId, String title, String content, String description,
            String summary, String pubdate, String lastUpdate)
    {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", title);
        values.put("link", "http://localhost/" + title);
        values.put("content", content);
        values.put("description", description);
        values.put("summary", summary);
        values.put("pubdate", pubdate);
        values.put("last_update", lastUpdate);
        resolver.insert(RssContract.ItemContract.CONTENT_URI, values);
    }

    @Test
    public void classicDetailShowsTitleRelativeDateAndContentOrTheLinkInApp() throws Exception
    {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long channelId = insertChannel(resolver);
        String fiveMinutesAgo = ZonedDateTime.now().minusMinutes(5).format(DateTimeFormatter.RFC_1123_DATE_TIME);
        insertItem(resolver, channelId, "a", "<p>c</p>", "d", "s", fiveMinutesAgo, null);
        insertItem(resolver, channelId, "b", null, "d", "s", "rubbish", null);
        insertItem(resolver, channelId, "c", "", "", "s", null, null);
        // Each row holds the title, the shown date and the loaded HTML. Item a shows its content.
        // Item b has null content, so its description shows, and its unreadable pubdate gives an
        // empty date. Item c has empty content and an empty description, so its summary shows, and
        // its null pubdate also gives an empty date.
        String[][] pages = { { "a", "5 minutes ago", "<p>c</p>" }, { "b", "", "d" }, { "c", "", "s" } };

        for (int i = 0; i < pages.length; i++)
        {
            Intent intent = new Intent().putExtra("CHANNELID", channelId).putExtra("POSITION", i);
            View page = shownPage(open(RSSClassicContentActivity.class, intent));
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.date)).getText().toString());
            assertEquals(pages[i][2], shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
        }

        // With OPEN_LINK_IN_APP, the page at position 1 loads item b's link instead of its HTML.
        Intent intent = new Intent().putExtra("CHANNELID", channelId).putExtra("POSITION", 1).putExtra("OPEN_LINK_IN_APP", true);
        RSSClassicContentActivity detail = open(RSSClassicContentActivity.class, intent);
        ShadowWebView webView = shadowOf((WebView) shownPage(detail).findViewById(R.id.content));
        assertEquals("http://localhost/b", webView.getLastLoadedUrl());
        assertNotNull(menu(detail).findItem(R.id.refresh));
        shadowOf(detail).clickMenuItem(R.id.refresh);
        assertEquals(1, webView.getReloadInvocations());
    }

    @Test
    public void classicDetailBuildsItsMenuWithoutRowsOrWithoutALink() throws Exception
    {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long empty = insertChannel(resolver);
        ContentValues values = new ContentValues();
        values.put("channel_id", empty + 1);
        values.put("title", "no link");
        resolver.insert(RssContract.ItemContract.CONTENT_URI, values);

        for (long channelId : new long[] { empty, empty + 1 })
        {
            Intent intent = new Intent().putExtra("CHANNELID", channelId).putExtra("OPEN_LINK_IN_APP", true);
            RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
            // open's wait for a page count above zero would never end for the empty channel, so
            // this waits for the cursor itself.
            FeedServer.idleUntil(() -> detail.pagerAdapter.getCursor() != null);
            // Rebuilding the menu after the cursor arrives makes the items reflect the loaded rows
            // and not the first, empty build.
            detail.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(menu(detail).findItem(R.id.share));
            // With no rows or with no link, share stays and refresh is left out, even with
            // OPEN_LINK_IN_APP set.
            assertNull(menu(detail).findItem(R.id.refresh));
        }
    }

    @Test
    public void onlyShowsTheItemsOfTheLatestRefreshWhenAsked() throws Exception
    {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long channelId = insertChannel(resolver);
        insertItem(resolver, channelId, "old", "c", null, null, null, "2026-12-01 10:00:00");
        insertItem(resolver, channelId, "new", "c", null, null, null, "2026-12-02 10:00:00");
        // The preference maps the channel id, as a decimal string, to its latest refresh time;
        // commit writes it synchronously, before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.mivorio.dev426248.app444549.RssRefreshDates", Context.MODE_PRIVATE).edit()
                .putString("" + channelId, "2026-12-02 10:00:00").commit();

        Intent intent = new Intent().putExtra("CHANNELID", channelId).putExtra("ONLY_SHOW_ITEMS_IN_FEED", true);
        RSSClassicContentActivity detail = open(RSSClassicContentActivity.class, intent);
        // Of the two rows, only the one whose last_update matches the stored refresh time is
        // paged.
        assertEquals(1, detail.pagerAdapter.getCount());
        assertEquals("new", ((TextView) shownPage(detail).findViewById(R.id.title)).getText().toString());
    }
}
