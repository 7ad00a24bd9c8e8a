/*
 * Home screen that sends the user to the gallery or the camera once the matching runtime
 * permission is held, and hosts the ad slots that the CMS superclass fills through callbacks. A
 * button tap runs a check method, which either opens the target screen at once or requests the
 * permission. The answer arrives in onRequestPermissionsResult, which may show a dialog that
 * re-asks or opens the app's settings page, and onActivityResult re-checks on return from
 * settings. The LoadingManagerNEW singleton receives lifecycle, interstitial, consent and withdraw
 * events together with this activity. The native ad slot shares space with the logo and is tracked
 * by nativeShowed.
 */
package com.cyririx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.helpers.LoadingManagerNEW;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends CMSActivity implements View.OnClickListener {
    /**
     * The two request codes serve both the runtime permission request and the settings screen
     * opened with startActivityForResult, so each callback can tell which feature to open; they
     * must stay distinct.
     */
    static final int REQUEST_CAMERA_CODE = 103;
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Reassigned on every onCreate from the window manager; being public static, it can be read
     * without a reference to this activity.
     */
    public static Display display;
    /**
     * Set once a native ad is placed so that later availability callbacks do not replace it;
     * removeNativeAd clears it, which lets the next callback show a fresh ad.
     */
    boolean nativeShowed = false;
    boolean appStart = true;
    private ImageView logo;
    private RelativeLayout nativeAdContainer, BannerLayout;
    TextView privacyPolicyTextView;

    /**
     * SYSTEM_UI_FLAG_LOW_PROFILE dims the system bar icons; setSystemUiVisibility replaces the
     * whole flag set, so any other UI flags set earlier are dropped.
     */
    public void darkSoftKey() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Forwarded right after the layout is set and before the views are looked up; the
        // singleton manager gets this activity passed in on each call.
        LoadingManagerNEW.getInstance().onCreate(this);
        darkSoftKey();
        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);

        logo = findViewById(R.id.logoI);
        nativeAdContainer = findViewById(R.id.nativeAd);

        display = getWindowManager().getDefaultDisplay();
        BannerLayout = findViewById(R.id.adsdkContent);

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing in the underline flag keeps the text view's existing paint flags, such as
        // anti-aliasing, instead of overwriting them.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyUrl = getString(R.string.privacyPolicyUrl);

                // An empty URL resource turns the link into a no-op; any exception from
                // startActivity, for example ActivityNotFoundException when no app handles the
                // URL, is swallowed, so the tap then does nothing.
                if (privacyUrl.length() > 0) {
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                        startActivity(myIntent);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate use this listener; any other view id falls
        // through the switch untouched.
        switch (v.getId()) {
            case R.id.button_camera:
                checkCameraAndRun();
                break;
            case R.id.button_gallery:
                checkPermissionAndRun();
                break;
        }
    }

    /**
     * The gallery path is gated on WRITE_EXTERNAL_STORAGE; when it is missing, the flow continues
     * asynchronously in onRequestPermissionsResult with code 102, otherwise the gallery opens
     * immediately.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            startActivity(GalleryActivity.class);
        }
    }

    /**
     * Same pattern as the gallery check, but for CAMERA with code 103.
     */
    public void checkCameraAndRun() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
        } else {
            startActivity(CameraActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    startActivity(GalleryActivity.class);
                } else if (requestCode == REQUEST_CAMERA_CODE) {
                    startActivity(CameraActivity.class);
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setTitle(getString(R.string.permission_denied));
                        alertbuilder.setMessage(getString(R.string.permission_storage_gallery));
                        alertbuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        alertbuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertbuilder.show();
                    } else {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setTitle(getString(R.string.permission_denied));
                        alertbuilder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        alertbuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A "package:<name>" URI makes the details-settings intent open
                                // this app's own page; the request code lets onActivityResult
                                // re-check storage on return.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Started for a result so that coming back from settings lands in
                                // onActivityResult with the storage code.
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        alertbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertbuilder.show();
                    }
                } else if (requestCode == REQUEST_CAMERA_CODE) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setTitle(getString(R.string.permission_denied));
                        alertbuilder.setMessage(getString(R.string.permission_camera));
                        alertbuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
                            }
                        });
                        alertbuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertbuilder.show();
                    } else {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setTitle(getString(R.string.permission_denied));
                        alertbuilder.setMessage(getString(R.string.permission_camera_settings));
                        alertbuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mirrors the storage settings path, with the camera code, so a
                                // grant made in settings opens the camera on return.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_CAMERA_CODE);
                            }
                        });
                        alertbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertbuilder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(GalleryActivity.class);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivity(CameraActivity.class);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context, so it must run after super.attachBaseContext;
        // it lets classes from secondary dex files load on runtimes without native multidex.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * A private overload taking a Class; it builds an explicit intent from this activity, and the
     * Intent-typed call inside resolves to the framework method, not back to this one.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(HomeActivity.this, cls);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void bannerAvaiableForActionID(String bannerID) {
        ViewGroup view = CMSMain.bannerViewForActionID(HomeActivity.this, getString(R.string.cms_banner));
        if (view != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(view);
            BannerLayout.setVisibility(View.VISIBLE);
            BannerLayout.requestFocus();
        }
        super.bannerAvaiableForActionID(bannerID);
    }

    @Override
    public void bannerUnavaibleForActionID(String bannerID) {
        if (BannerLayout != null) {
            BannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        boolean showed = CMSMain.showExitInterstitialForActionID(HomeActivity.this, getString(R.string.cms_app_exit));

        if (!showed) {
            finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
            finish();
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onStop() {
        appStart = false;
        super.onStop();
        if (!this.isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            removeNativeAd();
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        showNativeAd();
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        super.nativeUnavaiableForActionID(actionID);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
    }

    /**
     * Reverses showNativeAd: it clears the flag, empties the slot and shows the logo again in the
     * space the ad used.
     */
    private void removeNativeAd() {
        nativeShowed = false;
        nativeAdContainer.removeAllViews();
        logo.setVisibility(View.VISIBLE);
    }

    private void showNativeAd() {
        boolean nativeVisible = getResources().getBoolean(R.bool.nAdHome);

        // The nAdHome resource switches the slot off entirely; nativeShowed stops a second ad from
        // replacing one already on screen.
        if (!nativeVisible || nativeShowed) {
            return;
        }

        // A null result means no ad is available now; the method returns with nativeShowed still
        // false, so a later callback can retry.
        CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native));

        if (nativeAd == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If the inflater is null nothing is built and the flag stays false; otherwise the flag is
        // set and the logo hidden before the ad is assembled.
        if (inflater != null) {
            nativeShowed = true;
            logo.setVisibility(View.GONE);
            nativeAdContainer.removeAllViews();

            // Inflated without a parent, then wrapped in a container chosen by the ad's runtime
            // class: NativeAdLayout for a Facebook ad, UnifiedNativeAdView for an AdMob ad,
            // otherwise a plain RelativeLayout.
            View adView = inflater.inflate(R.layout.native_ad_item, null);
            ViewGroup adContainer;

            if (nativeAd instanceof CMSAdFacebook) {
                adContainer = new NativeAdLayout(this);
            } else if (nativeAd instanceof CMSAdAdmob) {
                adContainer = new UnifiedNativeAdView(this);
            } else {
                adContainer = new RelativeLayout(this);
            }

            adContainer.addView(adView);

            // The lookups go through the wrapper, so they find views inside the inflated item
            // layout.
            RelativeLayout mediaContainer = adContainer.findViewById(R.id.mediaContainer);
            TextView titleTextView = adContainer.findViewById(R.id.nativeTitle);
            TextView ctaTextView = adContainer.findViewById(R.id.nativeCTA);
            RelativeLayout adChoices = adContainer.findViewById(R.id.nativeAdLabelContainer);
            RelativeLayout admobLabel = adContainer.findViewById(R.id.nativeMustIncludeContainer);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            boolean nAdRadius = getResources().getBoolean(R.bool.nAdHomeCtaRadius);
            if (nAdRadius) {
                // Eight values are x/y radius pairs for the four corners, all set to the 5dp value
                // converted to pixels, giving evenly rounded corners.
                final float radius = CMSHelperFunctions.convertDpToPixel(5, this);
                gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }

            int nAdHomeCtaBgdColor = ContextCompat.getColor(this, R.color.nAdHomeCtaBgdColor);
            gradientDrawable.setColor(nAdHomeCtaBgdColor);

            boolean nativeCtaStroke = getResources().getBoolean(R.bool.nAdHomeCtaStroke);
            if (nativeCtaStroke) {
                // The converted float pixel width is truncated to int by the cast before it is
                // used as the stroke width.
                int strokeWidth = (int) CMSHelperFunctions.convertDpToPixel(3, this);
                int strokeColor = ContextCompat.getColor(this, R.color.nAdHomeCtaStrokeColor);
                gradientDrawable.setStroke(strokeWidth, strokeColor);
            }

            ctaTextView.setBackground(gradientDrawable);

            int nAdHomeCtaTextColor = ContextCompat.getColor(this, R.color.nAdHomeCtaTextColor);
            ctaTextView.setTextColor(nAdHomeCtaTextColor);

            int nAdHomeTitleColor = ContextCompat.getColor(this, R.color.nAdHomeTitleColor);
            titleTextView.setTextColor(nAdHomeTitleColor);

            int nAdHomeBgdColor = ContextCompat.getColor(this, R.color.nAdHomeBgdColor);
            adContainer.setBackgroundColor(nAdHomeBgdColor);

            // Title, CTA and media area are the views handed to the ad as clickable.
            List<View> clickableViewsList = new ArrayList<>();
            clickableViewsList.add(titleTextView);
            clickableViewsList.add(ctaTextView);
            clickableViewsList.add(mediaContainer);

            // The ad binds its content into the prepared views and wrapper; only then is the
            // wrapper attached to the slot and the ad reported to CMSMain as used by its ID.
            nativeAd.prepareNativeAdView(this, adContainer, null, mediaContainer, titleTextView, ctaTextView, adChoices, admobLabel, clickableViewsList);
            nativeAdContainer.addView(adContainer);
            CMSMain.nativeAdUsed(this, nativeAd.getAdID());
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        // After a click the ad is removed and the logo returns; the cleared flag allows a new ad
        // on the next availability callback.
        super.nativeDidClick(actionID);
        removeNativeAd();
    }

    @Override
    public void onNeedConsent() {
        // Consent is shown with the same privacy URL resource the footer link opens.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingManagerNEW.getInstance().onPause(this);
    }

    @Override
    public void optionsReady() {
        super.optionsReady();

        TextView withdrawTextv = findViewById(R.id.withdrawT);

        if (CMSMain.shouldShowWithdraw()) {
            withdrawTextv.setVisibility(View.VISIBLE);
            withdrawTextv.setPaintFlags(withdrawTextv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            withdrawTextv.setText(getString(R.string.ppWithdrawConcent));
            withdrawTextv.setTextColor(ContextCompat.getColor(this, R.color.privacyColor));

            withdrawTextv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadingManagerNEW.getInstance().withdrawConcent(HomeActivity.this, HomeActivity.this);
                }
            });
        } else {
            withdrawTextv.setVisibility(View.GONE);
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }
}
