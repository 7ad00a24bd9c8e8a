/*
 * Shows a photo grid and opens the first photo the user taps in PhotoShowActivity, while passing
 * ad and consent callbacks from CMSMain to the grid, a banner container and LoadingManagerNEW.
 * onCreate finds the views, sets up the grid and gives it native-ad colors and flags read from
 * resources. onResume passes the activity to CMSMain.resume and onPause to CMSMain.pause. The grid
 * reports taps through itemSingleClicked, and onStop either turns native ads off or stops the
 * grid, depending on whether the activity is finishing.
 */
package com.cyririx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSMain;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.cyririx.helpers.LoadingManagerNEW;

public class GalleryActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CMSMain.CMSMainInterface, CustomPickPhotoView.IProgressSetter {
    private CustomPickPhotoView gridGallery;
    private RelativeLayout adView;
    /**
     * Set on the first single click and never reset here, so every later tap is ignored for the
     * rest of this activity's life.
     */
    boolean clicked = false;

    private void findViews() {
        adView = findViewById(R.id.adView);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();

        // The setup and native ad styling run only when the layout supplies the grid view.
        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1, -1, 0, 7, 2);

            // Every color and flag comes from resources, so the look of native ads in the grid can
            // be changed without touching this code.
            NativeSettings nativeSettings = new NativeSettings(this);
            int nativeBgdColor = ContextCompat.getColor(this, R.color.nAdGalleryBgdColor);
            nativeSettings.setNativeBgdColor(nativeBgdColor);
            int nativeTitleColor = ContextCompat.getColor(this, R.color.nAdGalleryTitleColor);
            nativeSettings.setNativeTitleColor(nativeTitleColor);
            int nativeCtaTextColor = ContextCompat.getColor(this, R.color.nAdGalleryCtaTextColor);
            nativeSettings.setNativeCtaTextColor(nativeCtaTextColor);
            int nativeCtaBgdColor = ContextCompat.getColor(this, R.color.nAdGalleryCtaBgdColor);
            nativeSettings.setNativeCtaBgdColor(nativeCtaBgdColor);
            boolean nativeCtaStroke = getResources().getBoolean(R.bool.nAdGalleryCtaStroke);
            nativeSettings.setNativeCtaStroke(nativeCtaStroke);
            int nativeCtaStrokeColor = ContextCompat.getColor(this, R.color.nAdGalleryCtaStrokeColor);
            nativeSettings.setNativeCtaStrokeColor(nativeCtaStrokeColor);
            boolean nativeCtaRadius = getResources().getBoolean(R.bool.nAdGalleryCtaRadius);
            nativeSettings.setNativeCtaRadius(nativeCtaRadius);

            gridGallery.setNativeSettings(nativeSettings);
        }
    }

    @Override
    public void cmsStarted() {
        // Forwards the start event with the restart flag and the app-start action string, both
        // taken from resources.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
    }

    @Override
    public void nativeDidClick(String actionID) {
        // Lets the grid handle a click on a native ad it is showing.
        gridGallery.onNativeClick(actionID);
    }

    /**
     * Left empty; in this activity only itemSingleClicked reacts to the grid's selection
     * callbacks.
     */
    @Override
    public void allSelected() {

    }

    @Override
    public void itemMaxReached(Object item) {

    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Native ad availability is ignored unless the nAdGallery resource flag is true.
        if (getResources().getBoolean(R.bool.nAdGallery)) {
            gridGallery.refreshNativeAds(true, actionID);
        }
    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is looked up by the cms_banner string rather than the incoming actionID. A
        // null result leaves the container as it was.
        ViewGroup view = CMSMain.bannerViewForActionID(GalleryActivity.this, getString(R.string.cms_banner));
        if (view != null) {
            // Clearing first means repeated availability callbacks replace the banner instead of
            // stacking several.
            adView.removeAllViews();
            adView.addView(view);
            adView.requestFocus();
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        // Interstitial availability changes are handed to LoadingManagerNEW, which receives this
        // activity.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {

    }

    @Override
    public void onNeedConsent() {
        // Consent is shown with the privacy policy URL from resources.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void itemDeselected(Object item) {

    }

    @Override
    public void itemSelected(Object item) {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void itemNumOverflow(Object item) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    @Override
    public void itemClick(Object item) {

    }

    @Override
    public void itemSingleClicked(Object item) {
        if (!clicked) {
            clicked = true;

            // For an item that is neither a Photo nor a String, the initial value is sent as the
            // path and the next screen still opens.
            String pathS = "";
            if (item instanceof Photo) {
                pathS = ((Photo) item).getPath();
            } else if (item instanceof String) {
                pathS = ((String) item);
            }

            Intent intent = new Intent(GalleryActivity.this, PhotoShowActivity.class);
            // The extra keys are plain strings, so they must match wherever these extras are read.
            intent.putExtra("photoUri", pathS);
            intent.putExtra("activity", "gallery");
            startActivity(intent);

            // Finishing removes the gallery from the back stack, so going back from
            // PhotoShowActivity does not return here.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CMSMain.pause(this);
        LoadingManagerNEW.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.resume(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (gridGallery != null) {
            // If the activity is not finishing and CMSMain asks for removal, native ads are turned
            // off. If it is finishing, the grid is stopped. Otherwise nothing happens.
            if (!this.isFinishing() && CMSMain.shouldRemoveNativeAd()) {
                gridGallery.refreshNativeAds(false, null);
            } else if (this.isFinishing()) {
                gridGallery.stop();
            }
        }
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }
}
