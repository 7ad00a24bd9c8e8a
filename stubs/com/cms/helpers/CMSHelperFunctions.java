// Stand-in for the maker's ad and consent SDK (com.cms): its dp to pixel conversion.
package com.cms.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class CMSHelperFunctions {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
