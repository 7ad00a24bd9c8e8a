// Stand-in for the maker's ad and consent SDK (com.cms): a native ad. The stand-in serves none.
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public abstract class CMSAd {
    public abstract String getAdID();

    public abstract void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView,
            RelativeLayout mediaContainer, TextView title, TextView cta, RelativeLayout adChoices,
            RelativeLayout logo, List<View> clickableViews);
}
