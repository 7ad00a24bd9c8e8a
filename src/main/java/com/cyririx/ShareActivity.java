/*
 * Shows a preview of the bitmap held in the Constants singleton and fills two ad slots on the
 * share screen: a banner in the adView container and a styled native ad above or beside the
 * preview. Sharing and saving come from ShareMaster; this class supplies the bitmap through
 * getShareBitmap and adds the ad handling. CMS callbacks drive the ads: nativeAvaiableForActionID
 * builds the native ad once, and the nativeShowed flag blocks a second build until a click or a
 * qualifying onStop calls removeNativeAd. The first window focus also asks CMS for the
 * save-or-share interstitial.
 */
package com.cyririx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.helpers.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends ShareMaster
{
    private RelativeLayout adView;
    private ImageView imagePreview;
    private RelativeLayout nativeAdContainer;
    boolean nativeShowed = false;

    boolean firstInit = true;

    private void findViews()
    {
        adView = findViewById(R.id.adView);
        imagePreview = findViewById(R.id.imagePreview);
        nativeAdContainer = findViewById(R.id.nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViews();

        // The preview gets a mutable copy in the same config, while getShareBitmap hands out the
        // original to share and save. shareBitmap must already be set before this screen opens, or
        // this line throws.
        imagePreview.setImageBitmap(Constants.getInstance().shareBitmap.copy(Constants.getInstance().shareBitmap.getConfig(), true));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // This firstInit is a separate field that hides ShareMaster's field of the same name. The
        // super call therefore still runs the base class's one-time button wiring with its own
        // flag, and this block shows the interstitial once per activity instance.
        if (firstInit)
        {
            firstInit = false;
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID)
    {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID)
    {

    }

    @Override
    public void nativeAvaiableForActionID(String actionID)
    {
        showNativeAd();
    }

    private void removeNativeAd()
    {
        nativeShowed = false;
        nativeAdContainer.setVisibility(View.GONE);
    }

    private void showNativeAd()
    {
        // The boolean resource nAdFinish turns the feature off entirely. nativeShowed stops
        // repeated availability callbacks from rebuilding an ad that is already on screen.
        if (!getResources().getBoolean(R.bool.nAdFinish)) return;
        if (nativeShowed) return;
        final CMSAd cmsNativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native));
        if (cmsNativeAd != null)
        {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null)
            {
                // nativeShowed is set only once an inflater is obtained. Without one, nothing is
                // shown, but the ad is still reported as used below.
                nativeShowed = true;
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.removeAllViews();


                // Both casts require the container and the preview to be direct children of a
                // LinearLayout. Between the two of them, the weights 0.55 and 1.45 sum to 2.0, so
                // the ad takes 27.5% of the weighted space and the preview takes 72.5%.
                LinearLayout.LayoutParams lpAdContainer = (LinearLayout.LayoutParams) nativeAdContainer.getLayoutParams();
                lpAdContainer.weight = 0.55f;
                LinearLayout.LayoutParams lpImagePreview = (LinearLayout.LayoutParams) imagePreview.getLayoutParams();
                lpImagePreview.weight = 1.45f;
                imagePreview.invalidate();

                // The row is inflated without a parent and then wrapped in a root chosen by the
                // ad's class. A Facebook ad gets NativeAdLayout, an AdMob ad gets
                // UnifiedNativeAdView, and any other type gets a plain RelativeLayout.
                // prepareNativeAdView then receives that root.
                View adView = inflater.inflate(R.layout.native_ad_item_small, null);
                ViewGroup adViewClass;
                if (cmsNativeAd instanceof CMSAdFacebook)
                {
                    adViewClass = new NativeAdLayout(this);
                    adViewClass.addView(adView);
                }
                else if (cmsNativeAd instanceof CMSAdAdmob)
                {
                    adViewClass = new UnifiedNativeAdView(this);
                    adViewClass.addView(adView);
                }
                else
                {
                    adViewClass = new RelativeLayout(this);
                    adViewClass.addView(adView);
                }

                // These ids must exist in native_ad_item_small. title and cta are dereferenced
                // below, so if either is missing the code throws a NullPointerException.
                RelativeLayout mediaContainer = adViewClass.findViewById(R.id.mediaContainer);
                TextView title = adViewClass.findViewById(R.id.nativeTitle);
                TextView cta = adViewClass.findViewById(R.id.nativeCTA);
                RelativeLayout adChoices = adViewClass.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout ourLogo = adViewClass.findViewById(R.id.nativeMustIncludeContainer);

                //ADD BASIC BACKGROUND DRAWABLE
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);

                //CHANGE RADIUS STATE
                if (getResources().getBoolean(R.bool.nAdFinishCtaRadius))
                {
                    final float radius = CMSHelperFunctions.convertDpToPixel(5, this);
                    // The array holds an x and y radius for each of the four corners, so all
                    // corners are rounded by 5dp converted to pixels.
                    gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }

                //CHANGE BACKGROUND COLOR
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.nAdFinishCtaBgdColor));

                //CHANGE STROKE STATE
                if (getResources().getBoolean(R.bool.nAdFinishCtaStroke))
                {
                    // The cast truncates the stroke width. For example, 3dp at a density of 2.625
                    // is 7.875px, which becomes a 7px stroke.
                    gradientDrawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, this), ContextCompat.getColor(this, R.color.nAdFinishCtaStrokeColor));
                }

                //SET BACKGROUND
                cta.setBackground(gradientDrawable);

                //SET TEXT COLORS DEFINED IN VALUES
                cta.setTextColor(ContextCompat.getColor(this, R.color.nAdFinishCtaTextColor));
                title.setTextColor(ContextCompat.getColor(this, R.color.nAdFinishTitleColor));

                //SET BACKGROUND COLOR
                adViewClass.setBackgroundColor(ContextCompat.getColor(this, R.color.nAdFinishBgdColor));

                //FILL CLICKABLE VIEWS LIST
                List<View> clickableViews = new ArrayList<>();
                // Only the headline, the CTA and the media area are registered as clickable. The
                // ad-choices and logo containers are passed separately and are left out of this
                // list.
                clickableViews.add(title);
                clickableViews.add(cta);
                clickableViews.add(mediaContainer);

                cmsNativeAd.prepareNativeAdView(this, adViewClass, null, mediaContainer, title, cta,
                        adChoices, ourLogo, clickableViews);

                nativeAdContainer.addView(adViewClass);
            }
            // Runs whenever an ad was fetched, including the case where no inflater was available
            // and nothing was displayed.
            CMSMain.nativeAdUsed(this, cmsNativeAd.getAdID());
        }
    }

    @Override
    protected Bitmap getShareBitmap()
    {
        // Returns the original bitmap, not the mutable copy shown in the preview.
        return Constants.getInstance().shareBitmap;
    }


    @Override
    public void bannerAvaiableForActionID(String actionID)
    {
        // The actionID argument is ignored and the cms_banner action is always requested. After
        // this, super runs ShareMaster's version, which fetches a banner for the same action and
        // places it in the same R.id.adView container.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (banner != null)
        {
            adView.removeAllViews();
            adView.addView(banner);
            adView.setVisibility(View.VISIBLE);
            adView.requestFocus();
        }
        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID)
    {
        // adView stays null until findViews runs in onCreate, so this check skips a callback that
        // arrives before then.
        if (adView != null)
        {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The ad is dropped only when the screen goes to the background without finishing and CMS
        // asks for it. Clearing nativeShowed lets the next availability callback build a fresh ad.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
        {
            removeNativeAd();
        }
    }

    @Override
    public void nativeDidClick(String actionID)
    {
        super.nativeDidClick(actionID);
        // A click removes the ad and resets nativeShowed, so a later availability callback can
        // show another one.
        removeNativeAd();
    }
}
