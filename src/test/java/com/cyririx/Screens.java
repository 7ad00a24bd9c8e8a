package com.cyririx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Moves through the app as Android would: the launcher activity first, then each activity the app starts.
final class Screens {
    static HomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting from the manifest's launch intent makes the test fail if HomeActivity is no
        // longer the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    // the next activity that this one started, leaving out the system's permission request
    static Intent nextStarted(Activity activity) {
        // Permission requests are recorded as started activities. They are skipped, so this
        // returns the next app screen, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    static <T extends Activity> T open(Intent intent, Class<T> activityClass) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // Window focus is also given, as on a device once the screen shows.
        return Robolectric.buildActivity(activityClass, intent).setup().windowFocusChanged(true).get();
    }

    // the user taps a button of the dialog
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button clicks post their work to the main looper, so it is run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the user answers the last permission request, if one was made
    static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no request there is nothing to answer, for example when the permission is already
        // held.
        if (request == null) {
            return;
        }
        if (granted) {
            // Granting is recorded on the application, so later permission checks see it. A denial
            // records nothing there.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // This answers with a single result, so it fits only requests for one permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    // denied once while the rationale is to be shown, then for good: the explanation, then the way to the
    // app's settings; returns the explanation
    static AlertDialog assertDeniedExplainedThenSettings(Activity activity, String permission, int explanation, int toSettings) {
        // While the rationale is due, a denial must show the explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        answer(activity, false);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(explanation), shadowOf(rationale).getMessage());

        // Once the rationale is no longer due, a denial must lead to the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        answer(activity, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(toSettings), shadowOf(settings).getMessage());
        tap(settings, DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page must open for this app's own package.
        assertEquals(Uri.parse("package:com.cyririx"), intent.getData());
        return rationale;
    }
}
