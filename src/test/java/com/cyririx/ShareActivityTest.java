/*
 * Robolectric tests of the share screen. Each test reaches it by writing a photo file, opening
 * that photo in PhotoShowActivity through the gallery test helpers and clicking nextBtn. The
 * composed picture is read from the shared Constants singleton's shareBitmap. Every check compares
 * it by size only: against the layout it was composed from, the preview, the file saved to the
 * gallery and the file handed to another app. Storage permission is denied through the application
 * shadow before saving, so the save click has to go through the request flow.
 */
package com.cyririx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.cyririx.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Set by openShare. The first test reads the photo screen's imageSkinRelLayout size from it to
     * check the composed bitmap.
     */
    private PhotoShowActivity photo;

    ShareActivity openShare() throws IOException {
        photo = PhotoShowActivityTest.fromGallery(GalleryActivityTest.writePhoto("photo.jpg"));
        photo.findViewById(R.id.nextBtn).performClick();
        // The ShareActivity is opened with the intent that the photo screen's click started, so it
        // receives whatever the next button sent.
        return Screens.open(Screens.nextStarted(photo), ShareActivity.class);
    }

    static void assertPicture(Bitmap picture, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so only the
        // file's dimensions are compared and never its content. A file that cannot be decoded
        // leaves outWidth at -1 and fails the first assertion.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(picture.getWidth(), options.outWidth);
        assertEquals(picture.getHeight(), options.outHeight);
    }

    @Test
    public void doneShowsComposedPictureOnShareScreen() throws IOException {
        ShareActivity share = openShare();
        Bitmap composed = Constants.getInstance().shareBitmap;
        // The composed bitmap must be exactly the size of the layout it was drawn from; a
        // 1080x1440 layout must give a 1080x1440 bitmap.
        assertEquals(photo.imageSkinRelLayout.getWidth(), composed.getWidth());
        assertEquals(photo.imageSkinRelLayout.getHeight(), composed.getHeight());

        // The cast chain throws ClassCastException if the preview holds anything other than a
        // BitmapDrawable, so a different kind of drawable fails the test before any size is
        // compared.
        Bitmap preview = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imagePreview)).getDrawable()).getBitmap();
        assertEquals(composed.getWidth(), preview.getWidth());
        assertEquals(composed.getHeight(), preview.getHeight());
    }

    @Test
    public void saveAsksForStorageThenWritesPictureToGallery() throws IOException {
        ShareActivity share = openShare();
        // With the permission denied, the save click cannot write at once and must first request
        // the permission, which the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs AsyncTask work inline on the calling thread, so the save does not wait on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        share.findViewById(R.id.saveGalleryImageView).performClick();
        // Storage must be the first permission in the last request the screen made.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);

        Screens.answer(share, true);
        // Idling the main looper runs what the granted request and the inline task posted back,
        // such as the result callback and the toast, before the saved path and toast text are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getSavedPaths collects each path handed to the media scanner; the first one is taken,
        // and an empty set throws NoSuchElementException.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // A path such as .../Pictures/Cyririx/42.png passes; a .jpg or a file name with letters
        // fails. The path itself is the failure message.
        assertTrue(saved, saved.matches(".*/Pictures/Cyririx/[0-9]+\\.png"));
        assertPicture(Constants.getInstance().shareBitmap, saved);
        assertEquals(share.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageOnSaveExplainsOrLeadsToSettings() throws IOException {
        ShareActivity share = openShare();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.saveGalleryImageView).performClick();
        Screens.assertDeniedExplainedThenSettings(share, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_storage_save, R.string.permission_storage_save_settings);
    }

    @Test
    public void shareSendsPictureToInstalledAppOrTellsItIsMissing() throws IOException {
        ShareActivity share = openShare();
        // No app with that package is installed yet, so this click must only show the
        // not-installed toast and start nothing.
        share.findViewById(R.id.facebookImageView).performClick();
        assertEquals(share.getString(R.string.fb_not_installed), ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering a PackageInfo with the package manager shadow is enough for the second click
        // to find the package and send the picture to it.
        shadowOf(share.getPackageManager()).installPackage(facebook);
        share.findViewById(R.id.facebookImageView).performClick();
        Intent send = Screens.nextStarted(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("image/png", send.getType());
        // The stream Uri's path is decoded as a plain file path, so this check only holds while
        // the Uri points straight at a file.
        assertPicture(Constants.getInstance().shareBitmap, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        share.findViewById(R.id.shareImageView).performClick();
        Intent chooser = Screens.nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT; unlike the direct share, no target
        // package is checked here.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
