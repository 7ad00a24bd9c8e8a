/*
 * Hosts the legacy Camera preview on a SurfaceView and configures its preview size, picture size
 * and rotation. The surface callbacks drive it: surfaceChanged opens the default camera if none is
 * held, stops the preview, applies setBackCameraParams and restarts the preview. surfaceDestroyed
 * stops and releases the camera and clears the field, so the next surfaceChanged reopens it.
 * Configuration reads CameraActivity.currentCameraId and CameraActivity.display, writes the static
 * prevSize and CameraActivity.inPreview, and resizes this view to a portrait rectangle of the
 * chosen preview. Picture sizes are derived from the preview size, so the preview size is chosen
 * first.
 */
package com.cyririx.customComponents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder surfHolder;
    /**
     * Opened in surfaceChanged when null; being public, it can also be assigned from outside
     * before the surface exists.
     */
    public Camera camera;
    Context context;
    Activity activity;
    List<Size> sizesPic;
    /**
     * Last preview size chosen by setBackCameraParams; being static, it is shared by all instances
     * and outlives this view.
     */
    public static Size prevSize;
    /**
     * Set only by setBackCameraParams and checked by startPreview.
     */
    private boolean cameraConfigured = false;

    public CameraPreview(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        surfHolder = getHolder();
        surfHolder.addCallback(this);
        // Push buffers are required for camera preview surfaces before API 11 and ignored on later
        // versions.
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Preview class",
                "Surface created starting preview ");

        // Failures are only logged; surfaceChanged sets the preview display again and restarts the
        // preview.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("Preview class",
                    "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing and nulling the camera lets the next surfaceChanged reopen it; the null check
        // makes repeat calls harmless.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePicture() {
        // PhotoHandler is passed as the third argument, the JPEG callback, and receives the
        // application context plus the activity.
        camera.takePicture(null, null, new PhotoHandler(context.getApplicationContext(), activity));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("Preview class",
                "Surface changed setting parameters ");
        Log.d("Preview class", "width surface je " + String.valueOf(width) + "height surface je " + String.valueOf(height));

        // With no surface there is nothing to display into yet, so configuration waits for a later
        // call.
        if (surfHolder.getSurface() == null) {
            return;
        }
        if (camera == null) {
            // Camera.open() with no id opens the first back-facing camera.
            camera = Camera.open();
            Log.d("Preview class",
                    "Camera open ");
        }
        try {
            // The preview has to be stopped before setParameters can change its size.
            camera.stopPreview();
            // This value is only logged; the size actually applied comes from setBackCameraParams.
            Size bestPreviewSize = getBestPreviewSize(width, height, camera.getParameters());
            Log.d("prew size ",
                    bestPreviewSize.width + " " + bestPreviewSize.height);
            setBackCameraParams();
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same sizes and rotation as setBackCameraParams, but without the flash mode, the
     * picture format, the static prevSize or the cameraConfigured and inPreview flags. It does not
     * start the preview.
     */
    public void setFrontCameraParams() {

        try {
            camera.setPreviewDisplay(surfHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Camera.Parameters parameters = camera.getParameters();
        Size bestPreviewSize = calculateBestPrevSize(parameters);
        List<Size> sizes = parameters.getSupportedPictureSizes();
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return (rhs.width - lhs.width);
            }
        });
        parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        Size bestPictureSize = calculateBestPhotoSize(parameters, bestPreviewSize);
        parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

        parameters.set("orientation", "portrait");
        // The preview is shown rotated 90 degrees for portrait, which is why the layout below uses
        // the shorter side as width and the longer side as height.
        camera.setDisplayOrientation(90);
        parameters.setRotation(getRotationAngle(CameraActivity.currentCameraId));
        camera.setParameters(parameters);
        // For a 1920x1080 preview this gives a view 1080 pixels wide and 1920 tall, centred in its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                Math.min(parameters.getPreviewSize().height,
                        parameters.getPreviewSize().width),
                Math.max(parameters.getPreviewSize().height,
                        parameters.getPreviewSize().width));

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
        this.requestFocus();
    }

    public void setBackCameraParams() {
        try {
            camera.setPreviewDisplay(surfHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Camera.Parameters parameters = camera.getParameters();
        int angle = getRotationAngle(CameraActivity.currentCameraId);
        List<Size> sizes = parameters.getSupportedPictureSizes();
        List<Size> sizesPreview = parameters.getSupportedPreviewSizes();
        Collections.sort(sizesPreview, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return (rhs.width - lhs.width);
            }
        });
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return (rhs.width - lhs.width);
            }
        });
        // prevSize has to be assigned first, because calculateBestPhotoSize matches the picture's
        // aspect ratio to it.
        prevSize = calculateBestPrevSize(parameters);
        Size photoSize = calculateBestPhotoSize(parameters, prevSize);
        parameters.setPreviewSize(prevSize.width, prevSize.height);
        parameters.setPictureSize(photoSize.width, photoSize.height);


        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.set("orientation", "portrait");
        // The flash is set to auto only for camera id 0; other ids keep their default flash mode.
        if (CameraActivity.currentCameraId == 0) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        camera.setDisplayOrientation(90);
        parameters.setRotation(angle);
        // From here on, startPreview is allowed to run.
        cameraConfigured = true;
        camera.setParameters(parameters);
        // Set here even though the caller, such as surfaceChanged, starts the preview.
        CameraActivity.inPreview = true;
        // Uses the same portrait sizing as setFrontCameraParams.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                Math.min(parameters.getPreviewSize().height,
                        parameters.getPreviewSize().width),
                Math.max(parameters.getPreviewSize().height,
                        parameters.getPreviewSize().width));

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
        this.requestFocus();
    }

    /**
     * Does nothing until setBackCameraParams has run, and nothing while the camera is released.
     */
    public void startPreview() {
        if (cameraConfigured && camera != null) {
            camera.startPreview();
            CameraActivity.inPreview = true;
        }
    }

    /**
     * Returns the angle for Parameters.setRotation: the sensor orientation minus the display
     * rotation, wrapped into 0..359. A sensor at 90 gives (90 - 90 + 360) % 360 = 0 with the
     * display at ROTATION_90, and 90 at ROTATION_0. Ids other than 0 and 1 leave info.orientation
     * at its default of 0.
     */
    int getRotationAngle(int cameraId) {
        int result = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (cameraId == 0) {
            Camera.getCameraInfo(0, info);
        } else if (cameraId == 1) {
            Camera.getCameraInfo(1, info);
        }

        int degrees = 0;
        switch (CameraActivity.display.getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (cameraId == 0) {
            result = (info.orientation - degrees + 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * Prefers a supported preview size equal to the full screen in either orientation, so a
     * 1080x1920 portrait screen matches a 1920x1080 camera size. Otherwise the supported preview
     * size with the most pixels is used. The screen size comes from system resources, not from
     * this view.
     */
    private Size calculateBestPrevSize(Camera.Parameters parameters) {
        Camera.Size bestPreviewSize = null;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int SCREEN_WIDTH = metrics.widthPixels;
        int SCREEN_HEIGHT = metrics.heightPixels;
        // a preview size matching the screen in either orientation
        for (Size cameraSize : parameters.getSupportedPreviewSizes()) {
            if (Math.max(cameraSize.height, cameraSize.width) ==
                    Math.max(SCREEN_HEIGHT, SCREEN_WIDTH) &&
                    Math.min(cameraSize.height, cameraSize.width) ==
                            Math.min(SCREEN_HEIGHT, SCREEN_WIDTH))
            {
                bestPreviewSize = cameraSize;
                break;
            }
        }
        if (bestPreviewSize == null) {
            bestPreviewSize = getBestPreviewSize(getWidth(), getHeight(), parameters);
        }
        return bestPreviewSize;
    }

    /**
     * Returns the supported preview size with the most pixels; the width and height arguments do
     * not affect the result. On a tie the earlier entry wins, and an empty list makes get(0)
     * throw.
     */
    private Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Size result = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        result = sizes.get(0);

        //pronadji preview size koji ima najveci broj piksela
        for (int i = 1; i < sizes.size(); i++) {
            if ((sizes.get(i).width * sizes.get(i).height) > (result.width * result.height)) {
                result = sizes.get(i);
            }
        }
        return result;
    }

    /**
     * Only sizes whose aspect ratio equals the preview's exactly, as floats, are candidates. The
     * first candidate in width-descending order is kept, then replaced by any candidate with fewer
     * pixels that is not smaller than the preview in both dimensions. For a 1920x1080 preview and
     * pictures 3840x2160, 1920x1080 and 1280x720, the choice ends at 1920x1080 and 1280x720 is
     * rejected.
     */
    Size calculateBestPhotoSize(Camera.Parameters parameters, Size previewSize){
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return (rhs.width - lhs.width);
            }
        });

        Camera.Size bestPhotoSize = null;

        // smallest picture size with the preview's aspect ratio that is not smaller than the preview
        for (Size cameraSize : sizes) {
            // A portrait preview is compared with the picture's height over its width, so a
            // 1080x1920 preview matches a 1920x1080 picture.
            if (previewSize.width < previewSize.height){
                float screenRatio = (float) previewSize.width / (float) previewSize.height;
                float pictureRatio = (float) cameraSize.height / (float) cameraSize.width;
                if (pictureRatio == screenRatio) {
                    if (bestPhotoSize == null){
                        bestPhotoSize = cameraSize;
                    } else if ((bestPhotoSize.height * bestPhotoSize.width) > (cameraSize.height * cameraSize.width) && !isLessThanDisplaySize(cameraSize, previewSize)){
                        bestPhotoSize = cameraSize;
                    }
                }
            } else {
                float screenRatio = (float) previewSize.width / (float) previewSize.height;

                float pictureRatio = (float) cameraSize.width / (float) cameraSize.height;
                if (pictureRatio == screenRatio) {
                    if (bestPhotoSize == null){
                        bestPhotoSize = cameraSize;
                    } else if ((bestPhotoSize.height * bestPhotoSize.width) > (cameraSize.height * cameraSize.width)  && !isLessThanDisplaySize(cameraSize, previewSize)){
                        bestPhotoSize = cameraSize;
                    }
                }
            }

        }
        if (bestPhotoSize != null){
            return bestPhotoSize;
        } else {
            // When no size has the same ratio, the first size in width-descending order whose area
            // fits within the preview's area is used.
            bestPhotoSize = getBestPictureSize(previewSize.width, previewSize.height, parameters);
        }
        return bestPhotoSize;
    }

    /**
     * True only when both sides are strictly smaller, so a size that is smaller in just one
     * dimension still counts as large enough.
     */
    private boolean isLessThanDisplaySize(Camera.Size cameraSize, Camera.Size previewSize){
        return Math.max(cameraSize.width, cameraSize.height) < Math.max(previewSize.width, previewSize.height) && Math.min(cameraSize.width, cameraSize.height) < Math.min(previewSize.width, previewSize.height);
    }

    /**
     * Walks the list in order and takes a size only if both sides fit within w by h and both
     * exceed the last size taken. Returns null when there is at most one supported size or when no
     * size fits.
     */
    Camera.Size optimalPreviewSize(int w, int h, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        Camera.Size optimalSize = null;
        int maxWidth = 0;
        int maxHeight = 0;

        if (sizes.size() <= 1) {
            return optimalSize;
        }
        for (Camera.Size size : sizes) {
            Log.v("SNAPSHOT", "Checking " + size.width + " x " + size.height);
            if (size.width > maxWidth && size.width<=w && size.height > maxHeight && size.height<=h){
                maxWidth = size.width;
                maxHeight = size.height;
                optimalSize = size;
            }
        }

        if (maxHeight != 0 && maxWidth != 0) {
            Log.v("SNAPSHOT", "Using " + maxWidth + " x " + maxHeight);
            optimalSize.height = maxHeight;
            optimalSize.width = maxWidth;
        }
        return optimalSize;
    }

    /**
     * Returns the first size, in width-descending order, whose area is at most maxWidth*maxHeight.
     * Each size is tested on the iteration after it is taken, so the last one is returned untested
     * when no earlier size fits. For a maximum of 1920x1080 (2073600) and sizes 4000x3000,
     * 2048x1536, 1600x1200 and 640x480, the result is 1600x1200. The local prevSize hides the
     * static field, and an empty list yields null.
     */
    Camera.Size getBestPictureSize(int maxWidth, int maxHeight, Camera.Parameters parameters){
        Camera.Size prevSize = null;
        // The supported list is stored in the sizesPic field and then sorted in place.
        sizesPic = parameters.getSupportedPictureSizes();

        Collections.sort(sizesPic, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return (rhs.width - lhs.width);
            }
        });

        for (Size sizePic : sizesPic){
            if(prevSize!=null && prevSize.width * prevSize.height <= maxWidth*maxHeight){
                return prevSize;
            }
            prevSize=sizePic;
        }
        return prevSize;
    }

    private Camera.Size checkMachInArray(Camera.Size previewSize, List<Camera.Size> sizesPic){
        int index = 0;
        while (index < sizesPic.size() - 1){
            if (previewSize.width == sizesPic.get(index).width &&
                    previewSize.height == sizesPic.get(index).height){
                break;
            }
            index++;
        }
        if(previewSize.width != sizesPic.get(index).width ||
                previewSize.height != sizesPic.get(index).height){
            previewSize = null;
        }
        return previewSize;
    }

}
