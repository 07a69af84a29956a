/*
 * Declares a ViewPager subclass that adds nothing but the two-argument constructor that layout
 * inflation needs to build it from XML.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the detail screens (rss_details_main), whose pages hold web views.
 */
public class WebViewPager extends ViewPager
{
    public WebViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
