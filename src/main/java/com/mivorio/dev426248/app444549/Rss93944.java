/*
 * Sets up one photo-feed list screen on RSSActivityBase by overriding its hooks. The feed URL,
 * title and theme come from resources named for this class, the grid and decoration values are
 * fixed numbers, and RSSPhotoContentActivity is named as the detail screen. onCreate wires the
 * swipe_container view so that a pull calls refreshFeed(true), and onRefreshStarting and
 * onRefreshStopped turn its indicator on and off. The binding helper and the reachability checker
 * are static, so every instance of this class shares them.
 */
package com.mivorio.dev426248.app444549;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss93944 extends RSSActivityBase
{
    /**
     * This field is static, so one checker serves every instance. isParentReachable passes this
     * activity and the "material" key to it and returns its answer unchanged.
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

    @Override
    protected boolean isParentReachable()
    {
        return reachabilityChecker.isReachable(this, "material");
    }

    private final boolean ISREACHABLE = true;

    private boolean parentReachable = true;

    private final boolean INTERNALCONTENT = true;

    private final boolean handleCustomWindowColor = false;

    private boolean photoFeedEnabled = true;

    @Override
    protected final int getLinkMode()
    {
        return RSSActivityBase.LinkMode.DETAIL;
    }

    /**
     * Puts three boolean extras on the detail intent that the base class passes in: wallpaper and
     * download on, text off. The keys are plain strings, so whatever reads them must use exactly
     * the same spelling.
     */
    @Override
    protected final void prepareIntent(Intent detailIntent)
    {
        detailIntent.putExtra("PHOTO_WALLPAPER", true);
        detailIntent.putExtra("PHOTO_DOWNLOAD", true);
        detailIntent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final String getFeedUrl()
    {
        return getString(R.string.Rss93944_rss_feed_url);
    }

    @Override
    protected final String getContentType()
    {
        return "RSS Photo Feed";
    }

    /**
     * Creates the PhotoItemBindingUtils on the first call and returns that same object on every
     * later call. The field is static, so the one instance is shared by all instances of this
     * class and outlives any single activity.
     */
    @Override
    public ItemBindingUtils getItemBindingUtils()
    {
        if (bindingUtils == null)
            bindingUtils = new PhotoItemBindingUtils();

        return bindingUtils;
    }

    private static PhotoItemBindingUtils bindingUtils;

    @Override
    protected int getLayoutStyle()
    {
        return 1;
    }

    @Override
    protected int getLayoutColumns()
    {
        return 3;
    }

    /**
     * Passes this activity in all three constructor slots, together with the aspect-ratio string
     * "16:9".
     */
    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        return new AspectRatioAdapter(this, this, this, "16:9");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Rss93944_activity_title);
    }

    /**
     * Clears the refresh indicator. The null check makes this do nothing when onCreate has not yet
     * assigned the field or the layout has no swipe_container view.
     */
    @Override
    protected final void onRefreshStopped()
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Uses the same guard as onRefreshStopped, but turns the indicator on.
     */
    @Override
    protected final void onRefreshStarting()
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * The result of super is returned as is, and Android uses that value to decide whether the
     * menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final Class<?> getDetailActivityClass()
    {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize()
    {
        return 4.0f;
    }

    @Override
    protected int getLayoutMinSpans()
    {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape()
    {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait()
    {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize()
    {
        return 180.0f;
    }

    @Override
    protected float getLayoutMaxSpanSize()
    {
        return 0.0f;
    }

    @Override
    protected int getDecorationType()
    {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize()
    {
        return true;
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss93944;
    }

    /**
     * Builds an up-navigation intent that targets this same class.
     */
    @Override
    protected final Intent getUpIntent() {
        return Tools.activityIntent(this, Rss93944.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss93944_activity_title);

        // The lookup runs after super.onCreate. If the current content view has no
        // swipe_container, findViewById returns null and no refresh listener is attached.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
