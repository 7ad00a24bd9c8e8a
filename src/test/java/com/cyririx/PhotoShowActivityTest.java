/*
 * Tests the photo screen reached both ways: fromCamera takes a picture through the camera screen
 * with the PhotoCamera shadow, and fromGallery taps a written file in the gallery. The checks
 * cover the photo under the current skin and skin cycling, dragging and two-finger zoom read off
 * the image matrix, a gallery photo turned upright from its EXIF tag and fitted to the display,
 * and back deleting a camera photo while keeping a gallery one.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraShadows.PreviewSurface.class, CameraShadows.PhotoCamera.class})
public class PhotoShowActivityTest {
    static PhotoShowActivity fromCamera() {
        // Only a back camera is registered, since the camera tests' @Before does not run here, and
        // the media store is given an empty list.
        CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        GalleryActivityTest.mediaStore();
        return Screens.open(CameraActivityTest.capture(CameraActivityTest.openCamera()), PhotoShowActivity.class);
    }

    static PhotoShowActivity fromGallery(String path) {
        GalleryActivity gallery = GalleryActivityTest.openGallery(path);
        ((GridView) gallery.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        return Screens.open(Screens.nextStarted(gallery), PhotoShowActivity.class);
    }

    static Bitmap shown(PhotoShowActivity photo) {
        return ((BitmapDrawable) photo.photographyImageView.getDrawable()).getBitmap();
    }

    static void assertSkinShown(PhotoShowActivity photo, int skin) {
        assertEquals(skin, PhotoShowActivity.currentIdSkin);
        assertEquals(photo.getResources().getIdentifier("skin" + skin, "drawable", photo.getPackageName()),
                shadowOf(photo.photoSkin).getCreatedFromResId());
        // The overlay view sits second in the layout, after the photo.
        assertTrue(photo.imageSkinRelLayout.getChildAt(1) instanceof DrawOnTopPhotoView);
    }

    // Builds an event from x,y pairs, one pointer per pair with ids 0, 1 and so on; e.g.
    // touch(MOVE, 50, 100, 250, 100) gives two pointers.
    static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, no meta or button state, precision 1 in x and y, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float matrixValue(ImageView image, int index) {
        float[] values = new float[9];
        // The nine values of the 3x3 matrix, row by row; constants such as Matrix.MTRANS_X pick
        // one entry.
        image.getImageMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void cameraPhotoShownUnderSkinsAndMovable() {
        PhotoShowActivity photo = fromCamera();
        assertEquals(CameraActivity.cameraPreview.getWidth(), shown(photo).getWidth());
        int first = Constants.getInstance().currSkin;
        assertSkinShown(photo, first);
        photo.findViewById(R.id.NextImageView).performClick();
        // Next from skin 3 wraps to 1, as 3 % 3 + 1 = 1.
        assertSkinShown(photo, first % 3 + 1);
        photo.findViewById(R.id.PrevImageView).performClick();
        photo.findViewById(R.id.PrevImageView).performClick();
        // One next and two previous leave the skin one before the first, with 1 wrapping to 3.
        assertSkinShown(photo, first == 1 ? 3 : first - 1);

        ImageView image = photo.photographyImageView;
        float x = matrixValue(image, Matrix.MTRANS_X);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40));
        // Dragging from (10,10) to (60,40) moves the image 50 in x.
        assertEquals(x + 50, matrixValue(image, Matrix.MTRANS_X), 0.01);
    }

    @Test
    public void twoFingersZoomThePhoto() {
        ImageView image = fromCamera().photographyImageView;
        float scale = matrixValue(image, Matrix.MSCALE_X);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Second finger down, with pointer index 1 packed into the action's index bits.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        // The fingers start 100 apart and end 200 apart, so the scale doubles.
        assertEquals(2 * scale, matrixValue(image, Matrix.MSCALE_X), 0.01);
    }

    @Test
    public void galleryPhotoTurnedUprightAndScaledToScreen() throws IOException {
        String path = GalleryActivityTest.writePhoto("turned.jpg");
        ExifInterface exif = new ExifInterface(path);
        // Tags the file as turned 90 degrees, so the 640x480 image should be shown in portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PhotoShowActivity photo = fromGallery(path);
        Bitmap bitmap = shown(photo);
        Display display = photo.getWindowManager().getDefaultDisplay();
        assertTrue(bitmap.getWidth() < bitmap.getHeight());
        // Scaled to the display: at least one side equals its width or height.
        assertTrue(bitmap.getWidth() == display.getWidth() || bitmap.getHeight() == display.getHeight());
        assertSkinShown(photo, Constants.getInstance().currSkin);
    }

    @Test
    public void backDeletesCameraPhotoAndKeepsGalleryPhoto() throws IOException {
        PhotoShowActivity photo = fromCamera();
        File taken = new File(photo.getIntent().getStringExtra("photoPath"));
        assertTrue(taken.exists());
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        // The camera photo's file is gone after back; the gallery file below survives it.
        assertFalse(taken.exists());

        String path = GalleryActivityTest.writePhoto("kept.jpg");
        photo = fromGallery(path);
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        assertTrue(new File(path).exists());
    }
}
