/*
 * Tests the home screen as the app launches it: the application's screen metrics, a loading dialog
 * that has closed again, a consent dialog on the first run that can later be withdrawn, the
 * privacy policy link, and the camera and gallery buttons with their permission requests, denials
 * and return from the settings. Back simply finishes the screen.
 */
package com.cyririx;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void appStartsOnHomeScreenAndEndsLoading() {
        HomeActivity home = Screens.home();

        assertTrue(RuntimeEnvironment.getApplication() instanceof UIApplication);
        // The application's static screen size and scale must be filled in by the time the home
        // screen is set up.
        assertTrue(UIApplication.screenInches > 0 && UIApplication.scale > 0 && UIApplication.WIDTH > 0);
        assertTrue(home.findViewById(R.id.button_camera).isShown());
        // The first dialog shown is the loading progress, and it is dismissed again by the end of
        // setup.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void consentAskedOnFirstRunThenWithdrawable() {
        HomeActivity home = Screens.home();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.consentMessage), shadowOf(consent).getMessage());
        View withdraw = home.findViewById(R.id.withdrawT);
        assertEquals(View.GONE, withdraw.getVisibility());

        // Accepting consent shows the withdraw link at once.
        Screens.tap(consent, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        // a later start does not ask again, and shows the link
        home = Screens.home();
        // The consent answer outlives the activity, so a second home screen shows no new dialog
        // and the latest one is still the first.
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        withdraw = home.findViewById(R.id.withdrawT);
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        withdraw.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Withdrawing opens a fresh consent dialog, and declining it hides the link again.
        assertNotSame(consent, again);
        assertEquals(home.getString(R.string.consentMessage), shadowOf(again).getMessage());
        Screens.tap(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, withdraw.getVisibility());
    }

    @Test
    public void privacyPolicyLinkOpensUrl() {
        HomeActivity home = Screens.home();
        home.findViewById(R.id.privacyPolicyTextView).performClick();

        Intent intent = Screens.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(home.getString(R.string.privacyPolicyUrl)), intent.getData());
    }

    @Test
    public void cameraButtonAsksForCameraThenOpensCamera() {
        HomeActivity home = Screens.home();
        home.findViewById(R.id.button_camera).performClick();
        // The button's first effect is a CAMERA permission request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        Screens.answer(home, true);
        assertEquals(CameraActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());

        // A second tap, with CAMERA now granted, still reaches the camera screen.
        home.findViewById(R.id.button_camera).performClick();
        assertEquals(CameraActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void deniedCameraExplainsOrLeadsToSettings() {
        HomeActivity home = Screens.home();
        home.findViewById(R.id.button_camera).performClick();
        AlertDialog rationale = Screens.assertDeniedExplainedThenSettings(home, Manifest.permission.CAMERA,
                R.string.permission_camera, R.string.permission_camera_settings);

        // A positive answer to the explanation must make a new permission request, seen as a
        // different request object.
        Object request = shadowOf(home).getLastRequestedPermission();
        Screens.tap(rationale, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void galleryButtonAsksForStorageThenOpensGallery() {
        HomeActivity home = Screens.home();
        home.findViewById(R.id.button_gallery).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // A denial while no rationale is to be shown leads straight to the gallery's settings
        // dialog.
        Screens.answer(home, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_gallery_settings), shadowOf(settings).getMessage());
        Screens.tap(settings, DialogInterface.BUTTON_POSITIVE);
        Intent intent = Screens.nextStarted(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());

        // the user allows storage in the settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The return from settings arrives as an activity result; with storage granted by then,
        // the gallery opens.
        shadowOf(home).receiveResult(intent, 0, null);
        assertEquals(GalleryActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void backFinishesWithoutExitInterstitial() {
        HomeActivity home = Screens.home();
        // Back alone is enough to finish the home screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
