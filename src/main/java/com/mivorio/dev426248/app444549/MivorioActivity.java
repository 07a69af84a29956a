/*
 * Common base of the screens: before the layout is set it applies a theme from the intent, then
 * asks each subclass through abstract hooks for its layout, toolbar, Up behaviour and analytics
 * names. onResume logs those names, and Up on screens that are not detail screens goes to the
 * parent declared in the manifest. ReachabilityChecker decides once whether a screen is listed
 * among its parent names.
 */
package com.mivorio.dev426248.app444549;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toolbar;

import java.util.Arrays;

/**
 * Base of the app's screens. onCreate applies the "ThemeResourceId" extra, sets the content view
 * through the setContentView() hook and makes the layout's toolbar the action bar.
 */
public abstract class MivorioActivity extends FragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // 0 is the default when the extra is missing and keeps the theme from the manifest;
        // setTheme must run before super.onCreate and the layout so that the views are built with
        // it.
        int themeResourceId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResourceId != 0)
        {
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled())
        {
            // When isToolbarEnabled() is true, the layout must hold an android.widget.Toolbar with
            // the id toolbar.
            setActionBar((Toolbar) findViewById(R.id.toolbar));
            // The Up arrow shows on detail screens and on screens that report their parent as
            // reachable.
            getActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
        }
    }

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Called when ads may load late; the ad stand-in never does.
     */
    public void onDelayedAdLoad()
    {
    }

    protected void setToolbarTitle(int resId)
    {
        setToolbarTitle(getString(resId));
    }

    protected void setToolbarTitle(String title)
    {
        getActionBar().setTitle(title);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // analytics stand-in: there is no analytics service here
        Log.i("Analytics", getActivityTitleForAnalytics() + " (" + getActivityTypeForAnalytics() + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up on a screen that is not a detail screen returns to its parent, the launcher screen.
        if (item.getItemId() == android.R.id.home && !isDetailActivity())
        {
            // NavUtils finds the parent from the manifest's declaration for this activity.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers whether an activity's class is among the entries of its getParentClassNamesArray()
     * (names relative to the package). The first answer is kept.
     */
    public static class ReachabilityChecker
    {
        private Boolean reachable;

        public boolean isReachable(MivorioActivity activity, String style)
        {
            if (reachable == null)
            {
                // For the class "com.a.b.Foo" in the package "com.a.b" this drops the package and
                // its dot, giving "Foo"; the class must live under the app's package name.
                String className = activity.getClass().getName().substring(activity.getPackageName().length() + 1);
                reachable = Arrays.asList(activity.getParentClassNamesArray()).contains(className);
            }
            return reachable;
        }
    }
}
