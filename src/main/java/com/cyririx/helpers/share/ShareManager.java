/*
 * One shared instance holds the activity, picture and texts set by initShareManager, which must
 * run before either share method. Each share writes the picture as share.png in the activity's
 * external cache, builds an ACTION_SEND intent carrying the file and text, and starts it either
 * aimed at one package or through a chooser. Results go back to the activity, which must implement
 * IShareTaskStatus: failures at once, success from onResume after a share was started.
 */
package com.cyririx.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// shares the picture as a PNG, with the message, link and title as text
public class ShareManager {
    private static ShareManager instance;
    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title;
    private boolean shareStarted;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSuccessful, String errorMessage);
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * The package is checked first, so a missing app is reported as a failure with its name
     * instead of an intent that has no target.
     */
    public void shareViaSocialNetworks(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ((IShareTaskStatus) activity).onShareTaskFinished(false, packageName + " is not installed");
            return;
        }
        Intent intent = shareIntent();
        if (intent != null) {
            intent.setPackage(packageName);
            startShare(intent);
        }
    }

    public void shareViaSocialNetworks() {
        Intent intent = shareIntent();
        if (intent != null) {
            startShare(Intent.createChooser(intent, title));
        }
    }

    /**
     * Call from the activity's onResume: the flag makes the first return after starting a share
     * report success once, and ordinary resumes report nothing.
     */
    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, null);
        }
    }

    private Intent shareIntent() {
        File file = new File(activity.getExternalCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ((IShareTaskStatus) activity).onShareTaskFinished(false, e.getMessage());
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Message and link are joined by one space, e.g. "Try this" and a link give "Try this
        // <link>".
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    private void startShare(Intent intent) {
        shareStarted = true;
        activity.startActivity(intent);
    }
}
