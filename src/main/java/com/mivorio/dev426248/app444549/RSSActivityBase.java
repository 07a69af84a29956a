/*
 * Shows the items of one RSS channel in a list and keeps that channel current through RssService.
 * Subclasses supply the feed URL, link mode, detail screen and theme. On create and on each resume
 * it registers a receiver for feed-start broadcasts and calls refreshFeed. refreshFeed inserts the
 * channel row and uses its last_update to decide whether a fetch is due; if so, it registers a
 * second receiver for processed broadcasts and starts the service. The receivers drive the refresh
 * view through updateRefreshState and stopRefresh. A CursorLoader lists the channel's items, and a
 * click opens the detail activity or a browser depending on getLinkMode.
 */
package com.mivorio.dev426248.app444549;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks<Cursor>, RssItemAdapter.ItemClickListener, RssItemAdapter.ItemShareListener
{
    /**
     * This loader id is checked again in onLoadFinished, so only results of the channel's item
     * loader reach the list adapter.
     */
    private static final int RSS_FEED_LOADER_ID = 1;
    /**
     * Index of this class in the activity_000_classes array, worked out in onCreate; it stays -1
     * when no entry matches, and FeedTitles uses it for the title handed to the detail screen.
     */
    int activityIndex = -1;
    /**
     * Row id of this feed's channel, set by refreshFeed from the URI the insert returns; it stays
     * -1 until then. The item loader and both last_update writes filter on it.
     */
    private long channelId = -1;

    private String feedUrl;
    /**
     * Stays null until the options menu exists; refreshPending records that a refresh should be
     * shown once it does.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;
    /**
     * Set when refreshFeed starts a fetch, and cleared when this feed's processed broadcast
     * arrives or the screen pauses; while it is set, refreshFeed returns at once.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;

    public RSSActivityBase()
    {
    }

    private void registerStartReceiver()
    {
        // onCreate and onResume both call this, so the null check keeps a second receiver from
        // being registered; onPause nulls the field so it can be registered again.
        if (startReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev426248.app444549.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    protected abstract int getLinkMode();

    @Override
    public final void onItemClick(Cursor cursor, int position)
    {
        if (position < 0)
        {
            return;
        }

        Intent intent = null;

        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

        // The two detail modes build the same intent and differ only in the OPEN_LINK_IN_APP flag;
        // BROWSER opens the link at once and leaves intent null, so the extras and launch below
        // are skipped.
        switch (getLinkMode())
        {
            case LinkMode.DETAIL:
            case LinkMode.DETAIL_IN_APP:
                intent = new Intent(this, getDetailActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final boolean openLinkInApp = getLinkMode() == LinkMode.DETAIL_IN_APP;
                intent.putExtra("OPEN_LINK_IN_APP", openLinkInApp);
                break;

            case LinkMode.BROWSER:
                try
                {
                    LinkUtils.openUrl(this, link);
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        if (intent != null)
        {
            // RSSContentActivity.onCreate reads these extras; POSITION indexes the item within the
            // same channel_id query that screen runs, so its pager opens on the clicked row.
            intent.putExtra("POSITION", position);
            intent.putExtra("CHANNELID", channelId);
            intent.putExtra("FEED_LIST_ACTIVITY_TITLE", FeedTitles.getTitle(this, activityIndex));
            intent.putExtra("SUPPRESS_ADMOB", false);
            intent.putExtra("SUPPRESS_ADS", false);
            intent.putExtra("UP_INTENT", getUpIntent());
            intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
            intent.putExtra("ThemeResourceId", getThemeResourceId());

            // The subclass hook runs after the common extras are set, so it can add any of them or
            // overwrite them before launch.
            prepareIntent(intent);

            try
            {
                IntentUtils.startActivitySafely(this, intent);
            }
            catch (ActivityNotFoundException ex)
            {
            }
        }
    }

    protected abstract void prepareIntent(Intent intent);

    public final void refreshFeed(boolean userAction)
    {
        // nothing to do while a refresh is running or without a feed URL
        if (responseReceiver != null || feedUrl == null || feedUrl.equals(""))
        {
            return;
        }

        boolean performRefresh = false;

        ContentResolver resolver = getContentResolver();

        ContentValues values = new ContentValues();
        // The URL fills both the title and the link of the channel row; the id in the URI that the
        // insert returns becomes channelId.
        values.put("title", feedUrl);
        values.put("link", feedUrl);

        Uri channelUri = resolver.insert(RssContract.ChannelContract.CONTENT_URI, values);
        String dateNow = DateUtils.now();

        // Querying the returned URI gives the channel's stored last_update; if the cursor is null
        // or empty, performRefresh stays false and no fetch starts.
        Cursor cursor = resolver.query(channelUri, null, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                channelId = ContentUris.parseId(channelUri);
                // A refresh the user asks for fetches without the five-minute check below.
                if (userAction)
                {
                    performRefresh = true;
                }
                else
                {
                    String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));

                    // if never updated before then do it now
                    if (lastUpdate == null || lastUpdate.equals(""))
                    {
                        performRefresh = true;
                    }
                    else
                    {
                        // A fetch is due only when more than five minutes have passed since
                        // last_update. Example: a last update at 10:00 gives a protection time of
                        // 10:05, so at 10:07 compareTo is negative and a fetch starts, while at
                        // 10:03 it is positive and nothing happens. If the current time cannot be
                        // parsed, result keeps -1 and the fetch goes ahead; an unparseable
                        // last_update also fetches.
                        Date parsedDate = DateUtils.parse(lastUpdate);
                        if (parsedDate != null)
                        {
                            Calendar c = Calendar.getInstance();
                            c.setTime(parsedDate);
                            final int REFRESH_PROTECTION_INTERVAL_MIN = 5;
                            c.add(Calendar.MINUTE, REFRESH_PROTECTION_INTERVAL_MIN);
                            Date protectionDate = c.getTime();
                            Date nowDate = DateUtils.parse(dateNow);
                            int result = -1;
                            if (protectionDate != null && nowDate != null)
                            {
                                result = protectionDate.compareTo(nowDate);
                            }
                            if (result < 0)
                            {
                                performRefresh = true;
                            }
                        }
                        else
                        {
                            performRefresh = true;
                        }
                    }
                }
                cursor.close();
            }
        }

        if (performRefresh)
        {
            // Manual refreshes skip onRefreshStarting; automatic ones notify the subclass before
            // the service starts.
            if (!userAction)
            {
                onRefreshStarting();
            }
            IntentFilter filter = new IntentFilter("com.mivorio.dev426248.app444549.intent.action.FEED_PROCESSED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            responseReceiver = new RSSResponseReceiver();
            // The receiver is registered before startService, so a processed broadcast sent soon
            // after the start is not missed.
            registerReceiver(responseReceiver, filter);

            // clear last update on request to refresh the feed
            values.clear();
            // With last_update emptied, a fetch that never completes (for example because onPause
            // stops the service) leaves an empty value. The next refreshFeed(false) then fetches
            // again instead of waiting out the five-minute window.
            values.put("last_update", "");
            resolver.update(RssContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[] { "" + channelId });

            Intent rssIntent = new Intent(this, RssService.class);
            rssIntent.putExtra("URL", feedUrl);
            rssIntent.putExtra("CHANNEL_ID", channelId);
            rssIntent.putExtra("MEDIA_SUPPORT", true);
            rssIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
            startService(rssIntent);
        }
        else
        {
            unregisterResponseReceiver();
        }
    }

    protected abstract String getFeedUrl();

    @Override
    public final void onItemShare(Cursor cursor, int position)
    {
        if (position < 0)
        {
            return;
        }

        // share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        String socialText = link;
        if (!socialText.equals(""))
        {
            socialText = socialText + ": ";
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, socialText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }

    protected abstract String getContentType();

    protected abstract String getActivityTitle();

    protected abstract void onRefreshStopped();

    protected abstract void onRefreshStarting();

    protected abstract Class<?> getDetailActivityClass();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getActivityTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return getContentType();
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    protected abstract Intent getUpIntent();

    protected abstract int getThemeResourceId();

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both receivers compare incoming URLs against this screen's own feed URL.
        feedUrl = getFeedUrl();
        // Each array entry, prefixed with the package name and a dot, is compared with this
        // class's full name; the first match gives the index, and with no match it stays -1.
        if (activityIndex == -1)
        {
            String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
            String thisClassName = this.getClass().getName();
            String expectedPrefix = getPackageName() + ".";
            int index = -1;
            for (int i = 0, size = activityClasses.length; i < size; i++)
            {
                String expected = expectedPrefix + activityClasses[i];
                if (thisClassName.equals(expected))
                {
                    index = i;
                    break;
                }
            }
            activityIndex = index;
        }

        // These calls run after feedUrl is set because both compare against it; refreshFeed also
        // sets channelId, which the loader created below filters on.
        registerStartReceiver();
        refreshFeed(false);

        // Without a feed URL refreshFeed creates no channel, so the item loader is not started.
        if (feedUrl != null && !feedUrl.equals(""))
        {
            getSupportLoaderManager().initLoader(RSS_FEED_LOADER_ID, null, this);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdUtils.loadAd(this, layout);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String selection;

        String[] projection = new String[] { "_id", "title", "summary", "description", "content",
                "link", "media_link", "pubdate", "_data", "thumb" };

        // channelId is read when the loader is created, so it is the value refreshFeed set in
        // onCreate, or -1 if no channel row was found.
        selection = "channel_id = ?";
        String[] selectionArgs = new String[] { Long.toString(channelId) };

        return new CursorLoader(this, RssContract.ItemContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        refreshItem = menu.findItem(R.id.refresh);
        // Applies a refresh that was signalled before the menu existed.
        if (refreshPending)
        {
            updateRefreshState();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdUtils.loadAd(this, layout);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            case RSS_FEED_LOADER_ID:
                swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                // A tap while a fetch is running returns early inside refreshFeed, because
                // responseReceiver is still set.
                refreshFeed(true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        // Pausing removes both receivers, collapses the refresh view and stops RssService, so no
        // fetch runs past the visible screen; onResume registers again and checks the feed anew.
        super.onPause();
        if (startReceiver != null)
        {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        stopRefresh();
        stopService(new Intent(this, RssService.class));
    }

    protected final void unregisterResponseReceiver()
    {
        // The null check lets callers invoke this when nothing is registered; resetting the field
        // lets refreshFeed start the next fetch.
        if (responseReceiver != null)
        {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerStartReceiver();
        refreshFeed(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    protected final void updateRefreshState()
    {
        // could still be null if the menu isn't inflated yet; the state is then applied on menu creation
        boolean pending = true;
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        }
        refreshPending = pending;
    }

    protected final void stopRefresh()
    {
        if (refreshItem != null)
        {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        // The subclass is told of the stop whether or not the menu exists, and any refresh still
        // waiting for the menu is dropped.
        onRefreshStopped();
        refreshPending = false;
    }

    public static final class LinkMode
    {
        public static final int DETAIL = 1;
        public static final int DETAIL_IN_APP = 2;
        public static final int BROWSER = 3;
        private static final int[] VALUES = new int[] { DETAIL, DETAIL_IN_APP, BROWSER };

        public static int[] values()
        {
            // Returns a copy, so callers cannot change the shared VALUES array.
            return VALUES.clone();
        }

        protected LinkMode()
        {
        }

    }

    /**
     * Registered by refreshFeed for FEED_PROCESSED broadcasts. When this feed's broadcast has
     * STARTING false, it ends the refresh: it collapses the indicator, unregisters itself and
     * writes the current time to last_update, which starts the five-minute window that refreshFeed
     * checks. With STARTING true it only shows the indicator.
     */
    public class RSSResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("com.mivorio.dev426248.app444549.intent.action.FEED_STARTING"))
            {
                updateRefreshState();
            }
            else
            {
                if (url != null && url.equals(feedUrl))
                {
                    if (!starting)
                    {
                        stopRefresh();
                        unregisterResponseReceiver();
                        String lastUpdate = DateUtils.now();
                        ContentValues values = new ContentValues();
                        values.put("last_update", lastUpdate);
                        getContentResolver().update(RssContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[] { "" + channelId });
                    }
                    else
                    {
                        updateRefreshState();
                    }
                }
            }
        }
    }

    /**
     * Registered for FEED_STARTING broadcasts from onCreate and onResume; it shows the refresh
     * indicator only when the broadcast URL equals this screen's feed URL.
     */
    public class RSSStartReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl))
            {
                updateRefreshState();
            }
        }
    }
}
