/*
 * Classic detail screen: a WebViewPager of RSSContentFragment pages over the channel items that
 * RSSContentActivity loads. It offers the refresh menu only when links open in the app and the
 * current item has a link. Each page is built from one cursor row, using getItemContent for the
 * body and showing the publish date relative to now.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity
{
    @Override
    protected final void readExtras(Bundle extras)
    {
    }

    @Override
    protected final int getMenuResId()
    {
        // Stays "" when there is no cursor, pager or row yet, which selects the menu without refresh.
        String link = "";
        Cursor cursor = pagerAdapter.getCursor();
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem()))
        {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        // Example: with openLinkInApp true and a non-empty link on the current row, the result is
        // rss_content_options_menu; a null or empty link, or openLinkInApp false, gives the
        // no-refresh menu.
        return openLinkInApp && link != null && !link.equals("") ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected final ViewPager createPager()
    {
        // The view under R.id.pager is cast to WebViewPager, so rss_details_main must declare that
        // type there.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final ContentPagerAdapter createAdapter()
    {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return new String[] { };
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_details_main);
    }


    public final class ClassicPagerAdapter extends ContentPagerAdapter
    {
        public ClassicPagerAdapter(final Context context, final FragmentManager fm)
        {
            super(context, fm);
        }

        /**
         * Reads the cursor's current row; pubDateFormatted stays empty when pubdate is missing or
         * DateUtils.parse returns null.
         */
        @Override
        public final Fragment createFragment(Cursor cursor)
        {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String content = getItemContent(cursor);

            String pubDateFormatted = "";
            String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if (pubDate != null && !pubDate.equals(""))
            {
                Date date = DateUtils.parse(pubDate);
                Date dateNow = new Date();
                if (date != null)
                {
                    pubDateFormatted = DateUtils.formatRelative(date, dateNow);
                }
            }
            // openLinkInApp comes from the outer activity's extras and is the same for every page.
            return RSSContentFragment.newInstance(title, link, content, pubDateFormatted, openLinkInApp);
        }
    }

}
