/*
 * Sets up the base content activity for photo feeds: the extras choose which menu items appear and
 * whether pages show text, the pager comes from the layout, and each page is a PhotoFragment built
 * from one row of the items cursor. The wallpaper and download items act on the row of the page
 * shown, which they find by moving the pager adapter's cursor to the pager's current position.
 */
package com.mivorio.dev426248.app444549;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * Detail pager of a photo feed. Each page shows the photo stored at the row's _data and, with
 * PHOTO_TEXT, the title and the item's text. PHOTO_WALLPAPER and PHOTO_DOWNLOAD offer setting the
 * shown photo as wallpaper and downloading it into Pictures.
 */
public class RSSPhotoContentActivity extends RSSContentActivity
{
    private boolean photoWallpaper;
    private boolean photoDownload;
    private boolean photoText;

    @Override
    protected final void readExtras(Bundle extras)
    {
        // Every option is off unless the starting intent turns it on.
        photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
        photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
        photoText = extras.getBoolean("PHOTO_TEXT", false);
    }

    @Override
    protected final int getMenuResId()
    {
        // A page here holds a stored photo and no web view to reload.
        return R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (photoWallpaper)
        {
            // Added before super.onCreateOptionsMenu runs, and only when the extras asked for
            // them.
            menu.add(Menu.NONE, R.id.wallpaper, Menu.NONE, R.string.set_wallpaper);
        }
        if (photoDownload)
        {
            menu.add(Menu.NONE, R.id.download, Menu.NONE, R.string.download);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Cursor cursor = pagerAdapter.getCursor();
        // Both items act on the item shown, and on nothing while the cursor has no rows.
        if (cursor == null || !cursor.moveToPosition(pager.getCurrentItem()))
        {
            // Any item, these two or others, then goes to the base class.
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId())
        {
            case R.id.wallpaper:
                try
                {
                    // Decodes the whole file stored at the row's _data and hands it to the system
                    // wallpaper; a failure is only logged, and the item still counts as handled.
                    WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                }
                catch (IOException ex)
                {
                    Log.w("RSSPhotoContentActivity", "Cannot set the wallpaper", ex);
                }
                return true;

            case R.id.download:
                // The row needs a media_link; the system download service fetches it in the
                // background.
                Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("media_link")));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The file is named after the link's last path segment, so "photos/cat.jpg" is
                // saved as "cat.jpg" in the public Pictures directory.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final ViewPager createPager()
    {
        // The pager must sit in rss_details_main under the id pager.
        return (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final ContentPagerAdapter createAdapter()
    {
        return new ContentPagerAdapter(this, getSupportFragmentManager())
        {
            @Override
            public Fragment createFragment(Cursor cursor)
            {
                // Values are copied into arguments because the cursor moves on to other rows and
                // may be replaced by swapCursor.
                Bundle args = new Bundle();
                args.putString("_data", cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                args.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
                // The row's text, as the inherited getItemContent reads it.
                args.putString("text", getItemContent(cursor));
                args.putBoolean("PHOTO_TEXT", photoText);
                PhotoFragment fragment = new PhotoFragment();
                fragment.setArguments(args);
                return fragment;
            }
        };
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "RSS Photo Content";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // There are no parent names here; isParentReachable() answers true directly, so the Up
        // arrow does not need this list.
        return new String[] { };
    }

    @Override
    protected boolean isDetailActivity()
    {
        // MivorioActivity's own Up handling skips detail screens and passes the item on to super.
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
        // The layout must hold both the toolbar and the pager.
        setContentView(R.layout.rss_details_main);
    }

    /**
     * A page: the photo, and with PHOTO_TEXT the title and the text below it.
     */
    public static class PhotoFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            View view = inflater.inflate(R.layout.rss_photo_page, container, false);
            ((ImageView) view.findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeFile(args.getString("_data")));
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (args.getBoolean("PHOTO_TEXT"))
            {
                title.setText(args.getString("title"));
                // The item's text is HTML and is shown as styled text.
                text.setText(Html.fromHtml(args.getString("text")));
            }
            else
            {
                // GONE rather than INVISIBLE, so the two views take no room.
                title.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
