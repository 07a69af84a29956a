/*
 * Turns a link text into a view intent and starts it at once.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkUtils
{
    /**
     * Views the link. ActivityNotFoundException reaches the caller, which tells the user.
     */
    public static void openUrl(Context context, String link)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
