/*
 * Starts an activity, swallowing the case where no installed app handles the intent.
 */
package com.mivorio.dev426248.app444549;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class IntentUtils
{
    /**
     * Starts the intent; nothing happens when no activity takes it.
     */
    public static void startActivitySafely(Context context, Intent intent)
    {
        try
        {
            // Other failures of startActivity still reach the caller.
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
        }
    }
}
