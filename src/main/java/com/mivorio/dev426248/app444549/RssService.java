/*
 * Runs each refresh request on the service's worker thread: it opens the feed URL, walks the XML
 * with a pull parser and turns every item or entry into a row of ContentValues written through
 * RssProvider, downloading each item's media into app files first when asked. One timestamp taken
 * at the start marks every item seen, so items left with an older timestamp can be removed
 * afterwards.
 */
package com.mivorio.dev426248.app444549;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the feed at URL into the items of CHANNEL_ID: RSS 2.0 items and Atom entries, one row
 * per link. It broadcasts FEED_STARTING as it starts and FEED_PROCESSED when it ends, also when the
 * download fails. Each refresh's time goes to the RssRefreshDates preferences and to the
 * last_update of the items it saw; the channel's last_update is left to the screen.
 */
public class RssService extends IntentService
{
    private static final String TAG = "RssService";

    public RssService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String url = intent.getStringExtra("URL");
        // A missing CHANNEL_ID gives "-1"; the id travels as text because it serves as a selection
        // argument and as a preference key.
        String channelId = Long.toString(intent.getLongExtra("CHANNEL_ID", -1));
        // Sent before any network work begins.
        sendBroadcast(new Intent("com.mivorio.dev426248.app444549.intent.action.FEED_STARTING").putExtra("URL", url));

        // Taken once, so all items of this refresh share the same last_update text as the
        // preference and the delete below.
        String refreshDate = DateUtils.now();
        // Any failure below skips the preference and the delete, so a failed refresh keeps the old
        // items; items stored before a parse error stay stored.
        try (InputStream in = new URL(url).openStream())
        {
            readFeed(in, channelId, refreshDate, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            getSharedPreferences("com.mivorio.dev426248.app444549.RssRefreshDates", Context.MODE_PRIVATE).edit().putString(channelId, refreshDate).apply();
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false))
            {
                // If this refresh wrote "B" on every item it saw, items still stamped "A" by an
                // earlier refresh are the ones no longer in the feed.
                getContentResolver().delete(RssContract.ItemContract.CONTENT_URI, "channel_id = ? AND last_update <> ?",
                        new String[] { channelId, refreshDate });
            }
        }
        catch (IOException | XmlPullParserException ex)
        {
            // A malformed or null URL arrives here as MalformedURLException, an IOException; other
            // exceptions are not caught.
            Log.w(TAG, "Cannot read " + url, ex);
        }

        Intent processed = new Intent("com.mivorio.dev426248.app444549.intent.action.FEED_PROCESSED");
        processed.putExtra("URL", url);
        processed.putExtra("STARTING", false);
        sendBroadcast(processed);
    }

    private void readFeed(InputStream in, String channelId, String refreshDate, boolean mediaSupport)
            throws IOException, XmlPullParserException
    {
        XmlPullParser parser = Xml.newPullParser();
        // names keep their prefixes (content:encoded, media:content)
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser find it from the XML declaration.
        parser.setInput(in, null);
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            // Text and other events have no name, and the equals calls below tolerate that null.
            String name = parser.getName();
            boolean itemTag = "item".equals(name) || "entry".equals(name);
            if (event == XmlPullParser.START_TAG && itemTag)
            {
                item = new ContentValues();
                // Every item starts with an empty link, so items without a link all share the key
                // "" and overwrite one another's row in this channel.
                item.put("link", "");
            }
            else if (event == XmlPullParser.START_TAG && item != null)
            {
                // Tags outside an item, such as the channel's own title, are skipped because item
                // is null there.
                readField(parser, name, item);
            }
            else if (event == XmlPullParser.END_TAG && itemTag && item != null)
            {
                // The item's end tag writes it; setting item to null stops field collection until
                // the next item starts.
                storeItem(item, channelId, refreshDate, mediaSupport);
                item = null;
            }
        }
    }

    private static void readField(XmlPullParser parser, String name, ContentValues item) throws IOException, XmlPullParserException
    {
        switch (name)
        {
            case "title":
            case "description":
            case "summary":
                // nextText reads the element's text and leaves the parser on its end tag, which
                // the loop's next() then passes.
                item.put(name, parser.nextText());
                break;
            case "content:encoded":
            case "content":
                // RSS content:encoded and Atom content both land in content; a later one in the
                // same item replaces the earlier.
                item.put("content", parser.nextText());
                break;
            case "pubDate":
            case "published":
            case "updated":
                // Stored as the feed's raw text; when an entry has both published and updated, the
                // later tag wins.
                item.put("pubdate", parser.nextText());
                break;
            case "link":
                // RSS gives the link as text, Atom in href, beside links of other kinds (rel)
                String href = parser.getAttributeValue(null, "href");
                String rel = parser.getAttributeValue(null, "rel");
                if (href == null)
                {
                    item.put("link", parser.nextText());
                }
                else if (rel == null || rel.equals("alternate"))
                {
                    // A link with rel="enclosure" or any other kind is ignored; a link with no rel
                    // is treated like alternate.
                    item.put("link", href);
                }
                break;
            case "enclosure":
            case "media:content":
                // A missing url attribute stores null.
                item.put("media_link", parser.getAttributeValue(null, "url"));
                break;
            case "media:thumbnail":
                item.put("thumb", parser.getAttributeValue(null, "url"));
                break;
        }
    }

    private void storeItem(ContentValues item, String channelId, String refreshDate, boolean mediaSupport)
    {
        // channel_id goes in as text; the INTEGER column stores it as a number.
        item.put("channel_id", channelId);
        item.put("last_update", refreshDate);
        String mediaLink = item.getAsString("media_link");
        if (mediaSupport && mediaLink != null)
        {
            // _data is set only with media support; without it the update leaves an earlier path
            // untouched, and a failed save stores null.
            item.put("_data", saveMedia(mediaLink));
        }

        // A refresh updates the item that it knows by its link rather than adding it twice.
        ContentResolver resolver = getContentResolver();
        String[] key = new String[] { channelId, item.getAsString("link") };
        // update gives the number of rows changed, so 0 means the link is new in this channel.
        if (resolver.update(RssContract.ItemContract.CONTENT_URI, item, "channel_id = ? AND link = ?", key) == 0)
        {
            resolver.insert(RssContract.ItemContract.CONTENT_URI, item);
        }
    }

    /**
     * Saves the media to a file of the app's and returns its path, or null when it can't be had.
     */
    private String saveMedia(String mediaLink)
    {
        // The same link always maps to the same file name, so a later refresh overwrites the file.
        File file = new File(getFilesDir(), "media" + mediaLink.hashCode());
        try (InputStream in = new URL(mediaLink).openStream(); OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which stops the copy.
            for (int count; (count = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        }
        catch (IOException ex)
        {
            Log.w(TAG, "Cannot save " + mediaLink, ex);
            return null;
        }
    }
}
