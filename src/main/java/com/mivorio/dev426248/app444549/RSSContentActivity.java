/*
 * Base detail screen that pages through the items of one RSS channel and is opened with extras
 * such as POSITION and CHANNELID from the list screen. onCreate reads the extras, lets the
 * subclass read more, and builds the pager and adapter through subclass hooks. It then starts a
 * CursorLoader over the channel's items, optionally cut off by a date stored in shared
 * preferences. The first finished load moves the pager to the start position, and later loads only
 * swap the cursor. The menu comes from getMenuResId, plus a share item that sends the current
 * item's title and link.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener
{
    /**
     * Falls back from content to description to summary, treating null and "" alike; for example,
     * an empty content with a non-empty description returns the description. When all three are
     * null it returns "", and an empty summary is returned as "".
     */
    protected static String getItemContent(Cursor cursor)
    {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (content == null || content.equals(""))
        {
            // try description
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if (content == null || content.equals(""))
        {
            // try summary
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (content == null)
            {
                content = "";
            }
        }

        return content;
    }

    String activityTitle = "";
    boolean openLinkInApp = false;
    /**
     * Stays -1 until the first onPageSelected; onLoadFinished uses it to tell the first load from
     * later ones.
     */
    int currentPosition = -1;
    protected ContentPagerAdapter pagerAdapter;
    protected ViewPager pager;
    private long channelId = 0;
    private int startPosition = -1;
    private boolean onlyShowItemsInFeed = false;
    private boolean suppressAdmob;
    private boolean suppressAds;

    private Intent upIntent;

    protected abstract ContentPagerAdapter createAdapter();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return activityTitle;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onClick(View v)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With an extras bundle, missing keys give position 0 and channel -1; without one, the
        // field initialisers remain: position -1 and channel 0.
        if (extras != null)
        {
            startPosition = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            // The subclass hook runs last, after the common extras are stored.
            readExtras(extras);
        }

        if (activityTitle == null)
        {
            activityTitle = "";
        }

        setToolbarTitle(activityTitle);

        pager = createPager();

        // keep the current page and its 2 neighbours loaded
        pager.setOffscreenPageLimit(2);

        pagerAdapter = createAdapter();
        pager.setAdapter(pagerAdapter);
        // The listener is this activity, so each page change updates currentPosition.
        pager.setOnPageChangeListener(this);

        // Loader id 1 matches the only case handled in onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);

        if (!suppressAds)
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdUtils.loadAd(this, layout, AdConfig.AdPlacements.CONTENT_PLACEMENT, suppressAdmob);
        }
    }

    protected abstract void readExtras(Bundle extras);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String selection;
        String[] selectionArgs;
        String[] projection = new String[] { "_id", "title", "summary", "description", "content",
                "link", "media_link", "pubdate", "_data", "thumb" };

        String sChannelId = Long.toString(channelId);
        selection = "channel_id = ?";
        selectionArgs = new String[] { sChannelId };

        // With onlyShowItemsInFeed, items are further limited to those whose last_update is at or
        // after the date stored under this channel's id in the RssRefreshDates preferences; with
        // no stored date, only the channel filter applies.
        if (onlyShowItemsInFeed)
        {
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev426248.app444549.RssRefreshDates", Context.MODE_PRIVATE);
            String lastUpdateCutOffDate = null;
            if (prefs != null)
            {
                lastUpdateCutOffDate = prefs.getString(sChannelId, null);
            }

            if (lastUpdateCutOffDate != null)
            {
                selection += " AND last_update >= ?";
                selectionArgs = new String[] { sChannelId, lastUpdateCutOffDate };
            }
        }

        return new CursorLoader(this, RssContract.ItemContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The subclass chooses the menu resource; the share item is added in code and always shown
        // as an action.
        inflater.inflate(getMenuResId(), menu);

        MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (item != null)
        {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        if (!suppressAds)
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdUtils.loadAd(this, layout, AdConfig.AdPlacements.CONTENT_PLACEMENT, suppressAdmob);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    protected abstract int getMenuResId();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            case 1:
                if (pagerAdapter != null)
                {
                    pagerAdapter.swapCursor(data);
                }

                // Only the first load moves to startPosition. Later reloads keep the page shown.
                if (pager != null && currentPosition == -1)
                {
                    pager.setCurrentItem(startPosition, false);
                    // report the selected page explicitly
                    onPageSelected(startPosition);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (upIntent != null)
                {
                    IntentUtils.startActivitySafely(this, upIntent);
                    return true;
                }
                // without an up intent this falls through to sharing

            case R.id.share:
                Intent shareIntent = null;

                // The shared text is "title: link", or only the link when the title is empty;
                // nothing is sent when the cursor is missing or has no rows.
                int position = pager.getCurrentItem();
                Cursor cursor = pagerAdapter.getCursor();
                if (position >= 0 && cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToPosition(position);
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    if (!sb.toString().equals(""))
                    {
                        sb.append(": ");
                    }
                    sb.append(link);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                }

                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Once a page has been recorded, later loads in onLoadFinished no longer jump back to
        // startPosition.
        currentPosition = position;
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

    protected abstract ViewPager createPager();
}
