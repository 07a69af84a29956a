/*
 * Stores feed channels and items in an SQLite database and serves them through content Uris whose
 * first path segment is the table name. Queries register their Uri for change notices, and insert,
 * update and delete each send one, except an insert that finds its channel already stored.
 */
package com.mivorio.dev426248.app444549;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feeds' channels and items (see RssContract) in one SQLite database. Every change notifies
 * its Uri, so that the screens' cursor loaders reload.
 */
public class RssProvider extends ContentProvider
{
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        // The database file is created on first use, when onCreate builds both tables in it.
        helper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // link is UNIQUE, so each feed URL is one channel row.
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
                // An item is unique per channel and link, which RssService's update-then-insert
                // keeps.
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT, "
                        + "description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, "
                        + "last_update TEXT, UNIQUE (channel_id, link))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    private static String getTable(Uri uri)
    {
        // ".../items/7" gives "items"; the segment is not checked against the two tables, and an
        // unknown name fails in SQLite.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (uri.getPathSegments().size() > 1)
        {
            // A row Uri such as ".../items/7" replaces any selection the caller gave with _id = 7.
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        // Both lists rely on _id order when the caller gives none.
        Cursor cursor = helper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null,
                sortOrder == null ? "_id" : sortOrder);
        // A notifyChange on this Uri then makes the cursor's observers, such as loaders, reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * One channel per feed URL: a channel whose link is stored already gives that row's Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (getTable(uri).equals("channels"))
        {
            Cursor cursor = db.query("channels", new String[] { "_id" }, "link = ?", new String[] { values.getAsString("link") },
                    null, null, null);
            try
            {
                // Gives the stored row's Uri without inserting or notifying.
                if (cursor.moveToFirst())
                {
                    return ContentUris.withAppendedId(uri, cursor.getLong(0));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        // SQLiteDatabase.insert gives -1 when the row cannot be inserted, for example a second
        // item with the same channel and link, and the Uri then ends in -1.
        long id = db.insert(getTable(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // The count matters: RssService inserts when it is 0.
        int count = helper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any Uri.
        return null;
    }
}
