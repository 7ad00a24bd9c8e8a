/*
 * Saves a JPEG frame from the camera to a file with a timestamp in its name, inside a public
 * Pictures subfolder named after the app, then restarts the preview. After the write, a background
 * task re-reads that file. It rotates the image to portrait when it is wider than tall, mirrors it
 * for camera id 1, scales it to the preview view's portrait size, and overwrites the same path
 * with PNG data before opening the preview screen. The task uses CameraActivity's static progress
 * dialog: it shows it before the work and dismisses and nulls it afterward. A separate static
 * method writes a layout's drawing cache to a PNG, sets its EXIF orientation and asks the media
 * scanner to index it.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyririx.helpers.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {
	Bitmap bottomImage;
	private final Context context;
	private static ExifInterface exif;
	private static int orientation;
	public PhotoSavedListener photoSavedListener;
	
	/**
	 * The activity must implement PhotoSavedListener, or the cast throws ClassCastException; the
	 * context is used for strings, toasts and starting the preview activity.
	 */
	public PhotoHandler(Context context, Activity activity) {
		this.context = context;
		photoSavedListener = (PhotoSavedListener) activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		onPictureTakenMerge(data, camera);
	}

	public void onPictureTakenMerge(byte[] data, Camera camera) {
		File pictureFileDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));

		// Create the storage directory if it does not exist
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

			// On this path the frame is dropped and the preview is not restarted, because the
			// return comes before startPreview.
			Log.d("PhotoHandler",
					"Can't create directory to save image.");
			Toast.makeText(context, "Can't create directory to save image.",
					Toast.LENGTH_LONG).show();
			return;

		}
		// The timestamp has one-second resolution, so two captures in the same second get the same
		// name and the later one overwrites the earlier.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String photoFile = "Picture_" + dateFormat.format(date) + ".jpg";
		String filename = pictureFileDir.getPath() + File.separator + photoFile;
		File pictureFile = new File(filename);

		try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
			fos.write(data);
			fos.close();
			// The task starts only after all bytes are written, because it re-reads the file by
			// path. On API 11 and above it runs on the thread pool executor rather than the serial
			// default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new PhotoProccess().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, filename);
			else
				new PhotoProccess().execute(filename);
		} catch (Exception error) {
			Log.e("merge photo", error.toString());
		}
		// The preview is restarted whether or not the write succeeded.
		camera.startPreview();
	}

	/**
	 * Runs mergePhoto off the UI thread while CameraActivity.pDialog is shown; that dialog must be
	 * non-null when execute is called.
	 */
	class PhotoProccess extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			// dismiss the progress dialog
			if (CameraActivity.pDialog != null) {
				if (CameraActivity.pDialog.isShowing())
					CameraActivity.pDialog.dismiss();
				// Nulling the shared dialog means CameraActivity must create a new one before the
				// next capture, since onPreExecute dereferences it without a check.
				CameraActivity.pDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			CameraActivity.pDialog
					.setMessage(PhotoHandler.this.context.getString(R.string.processingDialogMessage));
			CameraActivity.pDialog.setCancelable(false);
			CameraActivity.pDialog.setIndeterminate(true);
			CameraActivity.pDialog.show();
		}

		@Override
		protected Void doInBackground(String... paths) {
			mergePhoto(paths[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	public void mergePhoto(String path) {
		File pictureFile = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The field is reused across captures, so the previous capture's bitmap is recycled
			// before the new decode.
			if (bottomImage != null)
				bottomImage.recycle();
			bottomImage = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
			// If the decoded bitmap is immutable, convertToMutable copies its pixels into a new
			// ARGB_8888 bitmap through a temporary file.
			if (!bottomImage.isMutable())
				bottomImage = convertToMutable(bottomImage);
			Matrix matrix = new Matrix();
			int TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT;
			// Rotates only landscape frames: 270 degrees for camera id 1, 90 otherwise. For
			// example, a 1920x1080 frame from camera 0 becomes 1080x1920.
			if (bottomImage.getWidth() > bottomImage.getHeight())
				if (CameraActivity.currentCameraId == 1)
					matrix.setRotate(270);
				else 
					matrix.setRotate(90);
			// The mirror matrix negates x, and postConcat applies it after the rotation, so camera
			// id 1 output is flipped horizontally.
			if (CameraActivity.currentCameraId == 1) {
				Matrix mirror = new Matrix();
				float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
				mirror.setValues(mirrorY);
				matrix.postConcat(mirror);
			}
			TARGET_IMAGE_WIDTH = CameraActivity.cameraPreview.getWidth();
			TARGET_IMAGE_HEIGHT = CameraActivity.cameraPreview.getHeight();
			// Forces portrait target dimensions: a 1280x720 preview view gives a 720x1280 target.
			if(TARGET_IMAGE_WIDTH > TARGET_IMAGE_HEIGHT){
				int temp = TARGET_IMAGE_WIDTH;
				TARGET_IMAGE_WIDTH = TARGET_IMAGE_HEIGHT;
				TARGET_IMAGE_HEIGHT = temp;
			}
			bottomImage = Bitmap.createBitmap(bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), matrix, true);
			// The image is scaled to exactly the target size, so its aspect ratio is not kept. For
			// example, 1080x1920 to 720x1280 scales both axes by 2/3.
			bottomImage = Bitmap.createScaledBitmap(bottomImage, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, true);			
		} catch (Exception error) {
			Log.e("merge photo", error.toString());
			// After any failure the file keeps the original JPEG bytes and the preview screen is
			// not opened.
			return;
		}

		try {
			Log.d("PhotoHandler", "spremam se da sacuvam fotku");
			FileOutputStream out = new FileOutputStream(path);
			// Overwrites the captured file with PNG data; the quality value has no effect for PNG,
			// which is lossless.
			bottomImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			if(path != null) 
				CameraActivity.photoPath = path;
			openPicturePreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// open the preview screen for the saved photo
    protected void openPicturePreview() {

        // NEW_TASK is set because the context may not be an activity. The "camera" extra makes
        // PhotoShowActivity load from photoPath, and the skin copied into Constants becomes its
        // starting skin.
        Intent cameraIntent = new Intent(context, PhotoShowActivity.class);
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cameraIntent.putExtra("activity", "camera");
        cameraIntent.putExtra("photoPath", CameraActivity.photoPath);
        Constants.getInstance().currSkin = CameraActivity.currentIdSkin;
        context.startActivity(cameraIntent);
    }

    
    /**
     * Writes the layout's drawing cache as PNG to outPutPath/IMG_<timestamp>.jpg and returns the
     * absolute path, or "" if writing fails.
     */
    public static String SavePic(String outPutPath, RelativeLayout topLayerLayout, final Context context){
        topLayerLayout.setDrawingCacheEnabled(true);
        Bitmap bitmapToSave = topLayerLayout.getDrawingCache();
        
        
        String fname = createFileName();

        File file = new File(outPutPath);
        String pathOfPic = "";

        // mkdir creates only the last directory level, so the parent of outPutPath must already
        // exist.
        file.mkdir();
        File checkFile = new File(file, fname);

        try (FileOutputStream out = new FileOutputStream(checkFile)) {

            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            
            // Failures while writing EXIF are caught separately, so the media scan and the
            // returned path still happen.
            try {
                exif = new ExifInterface(checkFile.toString());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+orientation);
                exif.saveAttributes();
              
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Scans with no MIME type and a listener that does nothing; indexing finishes
            // asynchronously after this method returns.
            MediaScannerConnection
                    .scanFile(context, new String[] { checkFile.toString() },
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path,
                                        Uri uri) {
                                }
                            });

            pathOfPic = checkFile.getAbsolutePath();
            
            topLayerLayout.setDrawingCacheEnabled(false);
            bitmapToSave = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pathOfPic;
    }
    
    /**
     * Format yyyyMMdd_HHmmss; calls within the same second return the same name.
     */
    public static String createFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }
    
    public interface PhotoSavedListener {
        public void onPhotoSaved();
    }
    
    public void onPhotoSaved(){
        photoSavedListener.onPhotoSaved();
    }
    
    /**
     * Copies the pixels into a memory-mapped file of width*height*4 bytes, recycles the source,
     * allocates a new mutable ARGB_8888 bitmap and reads the pixels back. For example, 1920x1080
     * maps 8,294,400 bytes. On an exception it logs and returns whatever imgIn refers to at that
     * point.
     */
    private Bitmap convertToMutable(Bitmap imgIn) {
        try {
            //this is the file going to use temporally to save the bytes. 
            // This file will not be a image, it will store the raw image data.
            File file = new File("/mnt/sdcard/sample/temp.txt");

            //Open an RandomAccessFile
            //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" 
            //into AndroidManifest.xml file
            file.getParentFile().mkdirs();
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();

            //Copy the byte to the file
            //Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
            FileChannel channel = randomAccessFile.getChannel();
            // The size of 4 bytes per pixel matches the ARGB_8888 config requested when mergePhoto
            // decodes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width*height*4);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();

            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsToBuffer advanced the buffer position, so it is rewound before reading
            // back.
            map.position(0);
            //load it back from temporary 
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel
            channel.close();
            randomAccessFile.close();

        } catch (Exception e) {
            Log.i("convertToMutable", "::onActivityResult:" + Log.getStackTraceString(e));
        }           

        return imgIn;
    }

}
