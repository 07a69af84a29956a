/*
 * Builds explicit Intents that name one activity class, so callers can start a screen straight
 * from any Context.
 */
package com.mivorio.dev426248.app444549;

import android.content.Context;
import android.content.Intent;

public final class Tools
{
    /**
     * Returns the Intent that starts the given activity class.
     */
    public static Intent activityIntent(Context context, Class<?> activityClass)
    {
        return new Intent(context, activityClass);
    }
}
