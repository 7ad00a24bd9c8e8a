/*
 * Robolectric tests of the camera screen, reached from the home screen as a user would. A @Before
 * step registers a back and a front camera, both with orientation 90, and openCamera fires the
 * preview surface callbacks by hand; tests then check the preview and skin overlay, skin cycling,
 * camera swapping, surface recreation, and photo capture with its storage permission. Static
 * fields of CameraActivity are read directly, and the helpers here are reused by the photo screen
 * tests.
 */
package com.cyririx;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import com.cyririx.helpers.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadows.PreviewSurface.class)
public class CameraActivityTest {
    @Before
    public void cameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Registers the camera with ShadowCamera under its id; tests that register an id again expect
     * the new info to take its place.
     */
    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    // the camera screen opened from the home screen's camera button, its preview surface made
    static CameraActivity openCamera() {
        HomeActivity home = Screens.home();
        home.findViewById(R.id.button_camera).performClick();
        // Screens.answer does nothing when no request was made, so this works whether or not
        // CAMERA was granted already.
        Screens.answer(home, true);
        CameraActivity camera = Screens.open(Screens.nextStarted(home), CameraActivity.class);
        // Surface created then changed to 480x640, in the order the system would call them, so the
        // activity opens its camera and starts the preview.
        CameraActivity.cameraPreview.surfaceCreated(CameraActivity.cameraPreview.getHolder());
        CameraActivity.cameraPreview.surfaceChanged(CameraActivity.cameraPreview.getHolder(), 0, 480, 640);
        return camera;
    }

    @Test
    public void cameraScreenShowsPreviewUnderSkin() {
        CameraActivity camera = openCamera();

        assertSame(CameraActivity.cameraPreviewLayout, CameraActivity.cameraPreview.getParent());
        assertSame(CameraActivity.cameraPreviewLayout, CameraActivity.skinDrawOnTopView.getParent());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.swapCameraImageView).getVisibility());
        assertTrue(camera.findViewById(R.id.captureButton).isShown());
    }

    @Test
    public void swapHiddenWithOneCameraAndScreenFinishesWithNone() {
        // Only a back camera leaves nothing to swap to; with no camera at all the screen finishes.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.INVISIBLE, openCamera().findViewById(R.id.swapCameraImageView).getVisibility());

        ShadowCamera.clearCameraInfo();
        assertTrue(openCamera().isFinishing());
    }

    @Test
    public void nextAndPreviousCycleTheSkins() {
        CameraActivity camera = openCamera();
        int first = CameraActivity.currentIdSkin;
        int[] skins = {R.drawable.skin1, R.drawable.skin2, R.drawable.skin3};
        for (int i = 1; i <= 3; i++) {
            View overlay = CameraActivity.skinDrawOnTopView;
            camera.findViewById(R.id.NextImageView).performClick();
            // Skins run 1 to 3 and wrap: with first = 3, i = 1 gives (3-1+1)%3+1 = 1, i = 2 gives
            // 2, i = 3 gives 3, so three clicks come back to the first.
            int expected = (first - 1 + i) % 3 + 1;
            assertEquals(expected, CameraActivity.currentIdSkin);
            assertEquals(skins[expected - 1], shadowOf(camera.bitmap).getCreatedFromResId());
            // Each change builds a new overlay view rather than redrawing the old one, and it
            // still sits under the preview layout.
            assertNotSame(overlay, CameraActivity.skinDrawOnTopView);
            assertSame(CameraActivity.cameraPreviewLayout, CameraActivity.skinDrawOnTopView.getParent());
        }
        camera.findViewById(R.id.PrevImageView).performClick();
        // Previous wraps the other way, so from 1 it goes to 3.
        assertEquals(first == 1 ? 3 : first - 1, CameraActivity.currentIdSkin);
        assertEquals(skins[CameraActivity.currentIdSkin - 1], shadowOf(camera.bitmap).getCreatedFromResId());
    }

    @Test
    public void swapTurnsToTheFrontCameraAndBack() {
        // Ids 1 and 2 replace the front camera from @Before, leaving 0 and 1 facing back and 2 as
        // the only front one, so the assertions below show that a swap looks for a front-facing id
        // rather than taking the next.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(2, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // a wide front camera beside the 4:3 back one
        Camera.Parameters wide = Camera.open(2).getParameters();
        wide.set("preview-size-values", "640x360");
        wide.set("picture-size-values", "640x480,640x360");
        CameraActivity camera = openCamera();

        camera.findViewById(R.id.swapCameraImageView).performClick();
        assertEquals(2, CameraActivity.currentCameraId);
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        Camera front = CameraActivity.cameraPreview.camera;
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals(90, shadowOf(front).getDisplayOrientation());
        // Width 640 and picture height 360 show the wide sizes offered for camera 2 were chosen.
        assertEquals(640, front.getParameters().getPreviewSize().width);
        assertEquals(360, front.getParameters().getPictureSize().height);

        camera.findViewById(R.id.swapCameraImageView).performClick();
        assertEquals(0, CameraActivity.currentCameraId);
        Camera back = CameraActivity.cameraPreview.camera;
        // Swapping back releases the front camera before id 0 previews again, with automatic
        // flash.
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, back.getParameters().getFlashMode());
    }

    @Test
    public void previewComesBackWhenTheSurfaceIsMadeAgain() {
        openCamera();
        // Destroying and remaking the surface must leave a live camera that previews, not a
        // released one.
        CameraActivity.cameraPreview.surfaceDestroyed(CameraActivity.cameraPreview.getHolder());
        CameraActivity.cameraPreview.surfaceCreated(CameraActivity.cameraPreview.getHolder());
        CameraActivity.cameraPreview.surfaceChanged(CameraActivity.cameraPreview.getHolder(), 0, 480, 640);

        assertFalse(shadowOf(CameraActivity.cameraPreview.camera).isReleased());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
    }

    // the capture button, storage granted: the photo is taken, saved and handed to the photo screen
    static Intent capture(CameraActivity camera) {
        // AsyncTask work runs on the calling thread, so saving finishes inside this call; idling
        // the main looper then runs posted work such as starting the next screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        camera.findViewById(R.id.captureButton).performClick();
        // Capture first asks for storage, and granting it lets the activity go on.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        Screens.answer(camera, true);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @Config(shadows = CameraShadows.PhotoCamera.class)
    public void captureSavesPhotoAndOpensPhotoScreen() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.NextImageView).performClick();
        Intent intent = capture(camera);

        assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("camera", intent.getStringExtra("activity"));
        assertEquals(CameraActivity.currentIdSkin, Constants.getInstance().currSkin);
        String path = intent.getStringExtra("photoPath");
        // The saved file lands in the app's folder under Pictures, named Picture_ followed by 14
        // digits.
        assertTrue(path, path.matches(".*/Pictures/Cyririx/Picture_[0-9]{14}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The stored JPEG must have the preview view's size, whatever size the camera delivered.
        assertEquals(CameraActivity.cameraPreview.getWidth(), options.outWidth);
        assertEquals(CameraActivity.cameraPreview.getHeight(), options.outHeight);
        // The progress dialog field is cleared once saving is done.
        assertNull(CameraActivity.pDialog);
    }

    @Test
    public void deniedStorageOnCaptureExplainsOrLeadsToSettings() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.captureButton).performClick();
        Screens.assertDeniedExplainedThenSettings(camera, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_storage_save, R.string.permission_storage_save_settings);
    }
}
