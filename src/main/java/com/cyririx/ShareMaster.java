/*
 * Serves as the base share screen: once the layout is focused, it wires five buttons that either
 * share or save the bitmap returned by getShareBitmap. Three buttons share to an app picked by
 * package name and one opens a generic share. All four go through the ShareManager singleton,
 * which is reinitialised on each click with the bitmap, a Play Store link built from the package
 * name, and the message and title strings. The save button first runs a WRITE_EXTERNAL_STORAGE
 * permission flow, with rationale and settings dialogs, and then starts InitTask, which writes a
 * PNG in the background while the progress bar is shown. The static CURRENT_SHARE remembers the
 * chosen target so onShareTaskFinished can pick a matching toast; completed shares and finished
 * saves request the save-or-share interstitial. The remaining CMS callbacks place banners or
 * delegate to LoadingManagerNEW.
 */
package com.cyririx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.cyririx.helpers.AndroidFileIO;
import com.cyririx.helpers.FileIO;
import com.cyririx.helpers.LoadingManagerNEW;
import com.cyririx.helpers.SingleMediaScanner;
import com.cyririx.helpers.share.ShareManager;

import java.io.IOException;
import java.io.OutputStream;

public class ShareMaster extends CMSActivity implements ShareManager.IShareTaskStatus
{
    public static final int FACE = 0;
    public static final int TWITTER = 1;
    public static final int CUSTOM = 3;
    public static final int INSTAGRAM = 4;
    /**
     * Static, so the value is shared by every instance. Its starting value of -1, like CUSTOM,
     * matches no case in onShareTaskFinished, so neither shows a toast.
     */
    public static int CURRENT_SHARE = -1;

    /**
     * The same code is used for the permission request and for the return from the app settings
     * screen, which lets onActivityResult recognise that return.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    private ImageView saveGalleryImageView;
    private ImageView facebookImageView;
    private ImageView twitterImageView;
    private ImageView instagramImageView;

    private ImageView shareImageView;


    /**
     * Assigned on first window focus. InitTask shows and hides it without a null check.
     */
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are looked up on first focus rather than in onCreate because a subclass calls
     * setContentView only after super.onCreate returns, so findViewById would find nothing here.
     */
    boolean firstInit = true;
    /**
     * True from InitTask's onPreExecute until onPostExecute or onCancelled.
     */
    boolean taskExecute = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit)
        {
            progressBar = findViewById(R.id.progressBar);
            firstInit = false;
            facebookImageView = findViewById(R.id.facebookImageView);
            facebookImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CURRENT_SHARE = FACE;
                    // The singleton is reinitialised on every click because all buttons share it.
                    // The link appends the package name, so for com.cyririx it ends in
                    // id=com.cyririx. The package-name argument selects the app to share to.
                    ShareManager.getInstance().initShareManager(ShareMaster.this, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                }
            });
            twitterImageView = findViewById(R.id.twitterImageView);
            twitterImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CURRENT_SHARE = TWITTER;
                    ShareManager.getInstance().initShareManager(ShareMaster.this, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                }
            });
            instagramImageView = findViewById(R.id.instagramImageView);
            instagramImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CURRENT_SHARE = INSTAGRAM;
                    ShareManager.getInstance().initShareManager(ShareMaster.this, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                }
            });

            saveGalleryImageView = findViewById(R.id.saveGalleryImageView);
            saveGalleryImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Saving needs storage permission; sharing in the shown code does not request
                    // it.
                    checkPermissionAndRun();
                }
            });

            shareImageView = findViewById(R.id.shareImageView);
            shareImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CURRENT_SHARE = CUSTOM;
                    ShareManager.getInstance().initShareManager(ShareMaster.this, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    // The variant without a package name is used for the generic share. CUSTOM
                    // hits the default case in onShareTaskFinished, so a failure here shows no
                    // toast.
                    ShareManager.getInstance().shareViaSocialNetworks();
                }
            });
        }
    }

    /**
     * All three save paths end here: permission already held, permission just granted, or
     * permission found granted after returning from settings.
     */
    public void saveImageAs()
    {
        this.getShareBitmap();
        saveImage();
    }

    public void saveImage()
    {
        // A fresh task is created on each call because an AsyncTask runs only once.
        // THREAD_POOL_EXECUTOR lets repeated taps run saves in parallel instead of queueing them
        // on the serial executor.
        InitTask task = new InitTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkPermissionAndRun()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // The result arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }
        else
        {
            saveImageAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty array, which is ignored here. Only one
        // permission is requested, so only the first result is examined.
        if (grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                saveImageAs();
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                // This returns true after an ordinary denial, so the rationale dialog offers to
                // ask again. It returns false once the user has chosen not to be asked again, so
                // the else branch sends them to the app's settings instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(ShareMaster.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(ShareMaster.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

                    builder.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", ShareMaster.this.getPackageName(), null);
                            intent.setData(uri);
                            // The settings screen's result code is not used. onActivityResult
                            // checks the permission directly when the user comes back.
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                saveImageAs();
            }
        }
    }

    @Override
    public void onShareTaskFinished(boolean isSuccessful, String errorMessage)
    {
        if (!isSuccessful)
        {
            // errorMessage is not used; the toast depends only on which button started the share.
            switch (CURRENT_SHARE)
            {
                case FACE:
                    Toast.makeText(ShareMaster.this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                case TWITTER:
                    Toast.makeText(ShareMaster.this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                case INSTAGRAM:
                    Toast.makeText(ShareMaster.this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        // Runs whether or not the share succeeded.
        CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ShareManager.getInstance().onResume();
    }

    @Override
    public void bannerAvaiableForActionID(String actionID)
    {
        // The base class has no adView field, so the container is looked up each time. The null
        // check covers layouts without R.id.adView.
        ViewGroup banner = CMSMain.bannerViewForActionID(ShareMaster.this, getString(R.string.cms_banner));
        if (banner != null)
        {
            RelativeLayout adView = findViewById(R.id.adView);
            if (adView != null)
            {
                adView.removeAllViews();
                adView.addView(banner);
                adView.setVisibility(View.VISIBLE);
                adView.requestFocus();
            }
        }
        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID)
    {
        RelativeLayout adView = findViewById(R.id.adView);
        if (adView != null)
        {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID)
    {
        // This, the next three callbacks and onPause pass this activity to the LoadingManagerNEW
        // singleton.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(ShareMaster.this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID)
    {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(ShareMaster.this);
    }


    @Override
    public void onNeedConsent()
    {
        LoadingManagerNEW.getInstance().showConsent(ShareMaster.this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void cmsStarted()
    {
        // Passes the loadingAfterRestart flag from resources and the app-start action id.
        LoadingManagerNEW.getInstance().cmsStarted(ShareMaster.this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LoadingManagerNEW.getInstance().onPause(ShareMaster.this);
    }

    /**
     * Returns null here; subclasses must override it, because both sharing and InitTask use its
     * result.
     */
    protected Bitmap getShareBitmap()
    {
        return null;
    }

    /**
     * As a non-static inner class, the task keeps a reference to this activity while it runs.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            FileIO fileIO = new AndroidFileIO(ShareMaster.this);
            // The current time in milliseconds gives the file name, for example 1234567890123.png.
            String filename = String.valueOf(System.currentTimeMillis()) + ".png";
            // try-with-resources closes the stream when the block exits. An IOException from
            // opening, writing or flushing is caught and makes the task return false.
            try (OutputStream out = fileIO.writeFile(filename))
            {
                // PNG is lossless, so the quality argument of 100 does not affect the output.
                getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                // The instance is built only for its effect on the written file and is not kept.
                new SingleMediaScanner(ShareMaster.this, fileIO.returnFile(filename));

                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground starts.
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A failed save shows no toast, but the progress bar is still hidden and the
            // interstitial is still requested.
            if (result)
            {
                Toast.makeText(ShareMaster.this, getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            CMSMain.showInterstitialForActionID(ShareMaster.this, getString(R.string.cms_save_or_share));
        }

        @Override
        protected void onCancelled()
        {
            // Does the same cleanup as onPostExecute, but shows no toast.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            CMSMain.showInterstitialForActionID(ShareMaster.this, getString(R.string.cms_save_or_share));
        }
    }
}
