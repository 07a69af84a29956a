// Stand-in: the ad placements that the screens name; there is no ad network here (see AdUtils).
package com.mivorio.dev426248.app444549;

public final class AdConfig
{
    public static final class AdPlacements
    {
        public static final String CONTENT_PLACEMENT = "content";
    }
}
