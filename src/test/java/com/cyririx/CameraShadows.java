/*
 * Robolectric shadows that tests install with @Config. PreviewSurface gives each SurfaceView its
 * own holder whose surface object exists, so a camera preview can be attached to it, and
 * PhotoCamera answers takePicture at once by passing a 640x480 JPEG to the jpeg callback. jpeg
 * builds such images with ImageIO and also supplies the photo files written by the gallery tests.
 */
package com.cyririx;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

// Test-only shadows of the device: a preview surface that exists, and a camera whose picture is a real JPEG.
final class CameraShadows {
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        private final Surface surface = new Surface();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Shutter and raw callbacks are never called; only the jpeg one gets data,
            // synchronously on the caller's thread.
            jpeg.onPictureTaken(jpeg(640, 480), camera);
        }
    }

    static byte[] jpeg(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An all-black RGB image; only its size and valid JPEG encoding matter to the tests.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
