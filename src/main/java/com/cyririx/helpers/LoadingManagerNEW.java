/*
 * A single shared instance ties the loading dialog to the CMS start. onCreate shows an
 * indeterminate, non-cancelable progress dialog unless the CMS has already started for this
 * application. cmsStarted then either tries the start interstitial or closes the dialog. If the
 * interstitial is tried, the two interstitial callbacks or onPause close it. Every path closes the
 * dialog through endLoading, and the consent dialog reports the user's answer to CMSMain.
 */
package com.cyririx.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cms.CMSMain;
import com.cyririx.R;

// the loading indicator shown while the CMS starts, the start interstitial and the consent dialog
public class LoadingManagerNEW {
    private static LoadingManagerNEW instance;
    private ProgressDialog loadingDialog;
    private String startActionID;
    // the application whose CMS has started: the CMS starts once a process
    private Context startedApplication;

    public static LoadingManagerNEW getInstance() {
        if (instance == null) {
            instance = new LoadingManagerNEW();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        // Later activities of the same process see the stored application context and skip the
        // dialog; a new process starts with null here, so it shows again.
        if (startedApplication != activity.getApplicationContext()) {
            loadingDialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    public void cmsStarted(Activity activity, boolean loadingAfterRestart, String actionID) {
        startedApplication = activity.getApplicationContext();
        startActionID = actionID;
        SharedPreferences preferences = activity.getSharedPreferences("loading", Context.MODE_PRIVATE);
        // The flag is read before it is cleared, so only the first call on this install sees true.
        boolean firstStart = preferences.getBoolean("firstStart", true);
        preferences.edit().putBoolean("firstStart", false).apply();

        // Thanks to short-circuiting, the interstitial is only tried on a first start or after a
        // restart. If firstStart and loadingAfterRestart are both false, endLoading runs without
        // calling CMSMain. If the call returns false, the dialog also ends here; otherwise it
        // stays until a callback.
        if (!(firstStart || loadingAfterRestart) || !CMSMain.showInterstitialForActionID(activity, actionID)) {
            endLoading();
        }
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
        CMSMain.showInterstitialForActionID(activity, startActionID);
        endLoading();
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        endLoading();
    }

    public void onPause(Activity activity) {
        endLoading();
    }

    /**
     * The null check lets this run repeatedly, for example from onPause after a callback has
     * already closed the dialog.
     */
    private void endLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Only the buttons close the dialog; the privacy button opens the URL and closes it without
     * calling setConsent.
     */
    public void showConsent(final Activity activity, final String privacyUrl) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.consentMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, false);
                    }
                })
                .setNeutralButton(R.string.privacyPolicy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                    }
                })
                .show();
    }

    /**
     * Stored consent is removed first, so the listener's request for consent starts from no
     * answer.
     */
    public void withdrawConcent(Activity activity, CMSMain.CMSMainInterface listener) {
        CMSMain.removeConsent(activity);
        listener.onNeedConsent();
    }
}
