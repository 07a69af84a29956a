/*
 * Holds the content Uris through which the screens and the service reach RssProvider's two tables.
 */
package com.mivorio.dev426248.app444549;

import android.net.Uri;

/**
 * The Uris of RssProvider: the first path segment names the table, a second one a row's _id.
 */
public final class RssContract
{
    /**
     * Must equal the authority the provider is declared with in the manifest, or the resolver
     * finds no provider for these Uris.
     */
    public static final String AUTHORITY = "com.mivorio.dev426248.app444549.rss";

    public static final class ChannelContract
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class ItemContract
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }
}
