// Stand-in: there is no ad network here, so no ad is ever loaded and the ad layout stays empty.
package com.mivorio.dev426248.app444549;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdUtils
{
    public static void loadAd(Activity activity, LinearLayout layout)
    {
    }

    public static void loadAd(Activity activity, LinearLayout layout, String placement, boolean suppressAdmob)
    {
    }
}
