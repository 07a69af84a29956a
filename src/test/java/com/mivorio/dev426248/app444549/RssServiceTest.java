/*
 * Robolectric tests for the feed service, the channel and item provider and DateUtils. Each test
 * gets a fresh temporary folder served by a FeedServer, and setUp inserts a channel whose link is
 * that server's feed.xml. channelId then ties the service runs to the item rows that the tests
 * query. runService calls onHandleIntent directly, so the rows and broadcasts can be checked as
 * soon as it returns. The tests write each feed file into the served folder before the run that
 * reads it.
 */
package com.mivorio.dev426248.app444549;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest
{
    /**
     * Prefix of the broadcast action names; the tests append FEED_STARTING or FEED_PROCESSED.
     */
    private static final String ACTION = "com.mivorio.dev426248.app444549.intent.action.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private FeedServer server;
    private long channelId;

    @Before
    public void setUp() throws Exception
    {
        // Serves the temporary folder, so files the tests write there become fetchable URLs; a
        // name never written, like missing.xml, gives the failing fetch.
        server = new FeedServer(folder.getRoot(), 0);
        ContentValues values = new ContentValues();
        values.put("link", server.url("feed.xml"));
        // The provider returns the new row's URI, and parseId reads the channel id from its last
        // path segment.
        channelId = ContentUris.parseId(resolver.insert(RssContract.ChannelContract.CONTENT_URI, values));
    }

    private void writeFeed(String items) throws Exception
    {
        // Wraps the items in a minimal RSS 2.0 document that declares the content prefix, so
        // content:encoded parses. Each call overwrites feed.xml, so the next run sees only the new
        // items.
        Files.write(new File(folder.getRoot(), "feed.xml").toPath(), ("<rss version=\"2.0\" xmlns:content=\"c\"><channel><title>T</title>"
                + items + "</channel></rss>").getBytes());
    }

    private static String item(String name)
    {
        return "<item><title>" + name + "</title><link>http://l/" + name + "</link><description>d " + name + "</description>"
                + "<content:encoded>c " + name + "</content:encoded><pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate>"
                + "<enclosure url=\"http://localhost:PORT/" + name + ".png\"/></item>";
    }

    private void runService(String path, boolean removeItemsNotInFeed)
    {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", server.url(path)).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
        // onHandleIntent runs on the test thread here, so the rows, files and broadcasts are all
        // in place when this returns.
        Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    private Cursor items()
    {
        // Limits the query to this channel's items, with the id bound as a string argument.
        return resolver.query(RssContract.ItemContract.CONTENT_URI, null, "channel_id = ?", new String[] { "" + channelId }, null);
    }

    @Test
    public void storesTheFeedsItemsWithTheirPhotosOncePerLink() throws Exception
    {
        // The port is only known once the server is up, so it is read back from a URL the server
        // hands out.
        String port = "" + Uri.parse(server.url("")).getPort();
        writeFeed((item("a") + item("b")).replace("PORT", port));
        Files.write(new File(folder.getRoot(), "a.png").toPath(), new byte[] { 1, 2 });
        Files.write(new File(folder.getRoot(), "b.png").toPath(), new byte[] { 3 });

        // Running the same feed twice checks that items are matched by link: the count below stays
        // 2, not 4.
        runService("feed.xml", false);
        runService("feed.xml", false);

        Cursor cursor = items();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("a", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        assertEquals("http://l/a", cursor.getString(cursor.getColumnIndexOrThrow("link")));
        assertEquals("d a", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        assertEquals("c a", cursor.getString(cursor.getColumnIndexOrThrow("content")));
        assertEquals("Tue, 01 Dec 2026 10:00:00 GMT", cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        assertEquals("http://localhost:" + port + "/a.png", cursor.getString(cursor.getColumnIndexOrThrow("media_link")));
        // _data is the path of the local copy of the enclosure; its bytes must equal those written
        // to a.png.
        assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).toPath()));
        // the refresh's time, in the items and in RssRefreshDates
        String refreshDate = app.getSharedPreferences("com.mivorio.dev426248.app444549.RssRefreshDates", Context.MODE_PRIVATE).getString("" + channelId, null);
        assertEquals(refreshDate, cursor.getString(cursor.getColumnIndexOrThrow("last_update")));
        cursor.moveToNext();
        assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).toPath()));

        // Only the first two broadcasts are checked, which belong to the first run. The run's
        // start comes first and FEED_PROCESSED follows, both with the feed URL, and FEED_PROCESSED
        // carries STARTING false.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(ACTION + "FEED_STARTING", broadcasts.get(0).getAction());
        assertEquals(server.url("feed.xml"), broadcasts.get(0).getStringExtra("URL"));
        assertEquals(ACTION + "FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(server.url("feed.xml"), broadcasts.get(1).getStringExtra("URL"));
        assertEquals(false, broadcasts.get(1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void readsAtomEntries() throws Exception
    {
        Files.write(new File(folder.getRoot(), "feed.xml").toPath(), ("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"m\">"
                + "<title>T</title><link href=\"http://l/feed\"/><entry><title>e</title><link rel=\"self\" href=\"http://l/self\"/>"
                + "<link href=\"http://l/e\"/><summary>s</summary><content type=\"html\">c</content>"
                + "<published>2026-12-01T10:00:00Z</published><media:thumbnail url=\"http://l/t.png\"/></entry></feed>").getBytes());

        runService("feed.xml", false);

        Cursor cursor = items();
        assertTrue(cursor.moveToFirst());
        assertEquals("e", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        assertEquals("http://l/e", cursor.getString(cursor.getColumnIndexOrThrow("link")));
        assertEquals("s", cursor.getString(cursor.getColumnIndexOrThrow("summary")));
        assertEquals("c", cursor.getString(cursor.getColumnIndexOrThrow("content")));
        assertEquals("2026-12-01T10:00:00Z", cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        assertEquals("http://l/t.png", cursor.getString(cursor.getColumnIndexOrThrow("thumb")));
    }

    @Test
    public void keepsOneChannelPerFeedUrl()
    {
        ContentValues values = new ContentValues();
        values.put("link", server.url("feed.xml"));
        // Inserting a link that is already stored gives back the existing channel's id; a new link
        // gets a new id.
        assertEquals(channelId, ContentUris.parseId(resolver.insert(RssContract.ChannelContract.CONTENT_URI, values)));
        values.put("link", server.url("other.xml"));
        assertTrue(channelId != ContentUris.parseId(resolver.insert(RssContract.ChannelContract.CONTENT_URI, values)));
    }

    @Test
    public void endsWithFeedProcessedWhenTheFeedCannotBeHad()
    {
        // missing.xml is never written, so the fetch fails, yet the last broadcast must still be
        // FEED_PROCESSED for that URL.
        runService("missing.xml", false);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(ACTION + "FEED_PROCESSED", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(server.url("missing.xml"), broadcasts.get(broadcasts.size() - 1).getStringExtra("URL"));
    }

    @Test
    public void removesTheItemsThatTheFeedDroppedOnlyWhenAsked() throws Exception
    {
        writeFeed(item("a") + item("b"));
        runService("feed.xml", false);
        // The pauses give each run a later refresh time than the run before it.
        Thread.sleep(1000);
        writeFeed(item("b"));
        runService("feed.xml", false);
        // Without the remove flag, item a stays although the feed no longer lists it.
        assertEquals(2, items().getCount());

        Thread.sleep(1000);
        // With the flag, a is deleted because this run did not see it, and b remains.
        runService("feed.xml", true);
        Cursor cursor = items();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("b", cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }

    @Test
    public void parsesTheDatesThatTheFeedsAndTheDatabaseHold() throws Exception
    {
        String first = DateUtils.now();
        Thread.sleep(1100);
        String second = DateUtils.now();
        // now() returns strings that sort in time order, so after 1.1 s the second string sorts
        // after the first. Parsed, the two are about 1000 ms apart, within the 1000 ms delta.
        assertTrue(first.compareTo(second) < 0);
        assertEquals(DateUtils.parse(first).getTime() + 1000, DateUtils.parse(second).getTime(), 1000);
        // 11:00+01:00 is 10:00 UTC, so the database form, the RSS form and the ISO form must all
        // parse to the same instant.
        assertEquals(DateUtils.parse("2026-12-01 10:00:00"), DateUtils.parse("Tue, 01 Dec 2026 10:00:00 GMT"));
        assertEquals(DateUtils.parse("2026-12-01 10:00:00"), DateUtils.parse("2026-12-01T11:00:00+01:00"));
        // Text that matches no known format gives null, not an exception.
        assertNull(DateUtils.parse("rubbish"));
    }
}
