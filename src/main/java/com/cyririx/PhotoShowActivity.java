/*
 * Shows a photo with a selectable overlay "skin" drawn over it and lets the user cycle through the
 * skins. onCreate collects drawable ids whose names start with "skin" to count the skins, and
 * takes the starting skin from the Constants singleton. On first window focus it loads either the
 * camera capture at the "photoPath" extra or a gallery image at "photoUri", positions it with a
 * matrix and a touch listener, then adds the overlay. Finishing without photoSaved deletes a
 * camera capture from disk and MediaStore, unless saveFromCamera is set. In finish-screen mode,
 * the done button passes the composited layout to ShareActivity through Constants.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;
import com.cyririx.helpers.OnImageTouchListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoShowActivity extends ShareMaster implements View.OnClickListener {

	public RelativeLayout imageSkinRelLayout;

	private ImageView nextImageView;
	private ImageView prevImageView;

	public RelativeLayout skinSelectorRelativeLayout;

	public ArrayList<String> names;

	public ArrayList<Integer> resources;

	/**
	 * 1-based index of the shown skin. It is static so it outlives the instance, but onCreate
	 * overwrites it from Constants.
	 */
	static int currentIdSkin = 1;
	
	/**
	 * Set from listRaw, so every drawable whose name starts with "skin" counts toward it.
	 */
	static int NumOfSkins;

	Intent intent;

	public Uri photoUri;

	public ImageView photographyImageView;

	public Bitmap photoSkin = null;

	public Display display;

	public static Matrix matrix;

	File f;
	public Activity activity;
	/**
	 * Static flag cleared on skin navigation, on back press and at the end of every onStop. It
	 * decides whether a finishing onStop cleans up.
	 */
	public static boolean photoSaved;
	public static boolean skinSelectedFromGallery;
	public static boolean discarded;

	public String activityName;
	LinearLayout shareLayout;

	/**
	 * While false, back press and a finishing onStop both discard the camera file.
	 */
	boolean saveFromCamera = false;
	/**
	 * Makes onWindowFocusChanged load the photo only once, because focus changes repeat during the
	 * activity's life.
	 */
	boolean firstIN = true;
	
	DrawOnTopPhotoView skinDrawOnTopView;
	
	String path;
	String filePath;
	
	ImageView nextBtn;
	
	

	private void findViews() {
		photographyImageView = findViewById(R.id.photographyImageView);
		imageSkinRelLayout = findViewById(R.id.imageContentRelativeLayout);
		nextImageView = findViewById(R.id.NextImageView);
		prevImageView = findViewById(R.id.PrevImageView);
		skinSelectorRelativeLayout = findViewById(R.id.skinSelectorRelativeLayout);
		shareLayout = findViewById(R.id.shareLayout);
		nextBtn = findViewById(R.id.nextBtn);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show_activity);
		activity = this;
		CameraActivity.lockedClick = false;

		display = getWindowManager().getDefaultDisplay();

		// Must run before NumOfSkins is read, because it fills resources.
		listRaw("skin");
		NumOfSkins = resources.size();
		currentIdSkin = Constants.getInstance().currSkin;
		intent = getIntent();
		activityName = intent.getStringExtra("activity");

		// A missing extra means gallery mode, which then requires a "photoUri" extra.
		if (activityName == null)
			activityName = "gallery";

		findViews();
		nextImageView.setOnClickListener(this);
		prevImageView.setOnClickListener(this);
		skinSelectorRelativeLayout.setVisibility(View.GONE);
		photographyImageView.setImageBitmap(null);
		
		// In finish-screen mode the share row is hidden. The next button becomes a done button
		// that stores the drawing-cache composite in Constants and opens ShareActivity.
		if(getResources().getBoolean(R.bool.hasFinishScreen)){
			shareLayout.setVisibility(View.GONE);
			nextBtn.setImageResource(getResources().getIdentifier("done_btn", "drawable", getPackageName()));
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Constants.getInstance().shareBitmap = getShareBitmap();
					Intent intent = new Intent(PhotoShowActivity.this, ShareActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(firstIN){
			if (activityName.equals("camera")) {
				filePath = intent.getStringExtra("photoPath");
				setActivityForCameraMode();
				skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				// Gallery mode reads extras without a null check, so the launching intent must
				// carry extras.
				photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
				setActivityForGalleryMode();
				skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
			}
			firstIN = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void setActivityForCameraMode() {
		// Falls back to the path used last time when the intent has none.
		if (filePath == null)
			filePath = path;
		Bitmap bitmap = loadPhotoFromFile(filePath);
		// If the file cannot be decoded, the activity ends rather than showing an empty view.
		if(bitmap == null){
			finish();
			return;
		}
		
		path = filePath;
		photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
		photographyImageView.setImageBitmap(bitmap);

		matrix = new Matrix();

		// Centers only when the bitmap fits both display dimensions. With a 1080x1920 display and
		// a 720x1280 image, the translation is (180, 320); larger images stay at the top-left.
		if (bitmap.getWidth() <= display.getWidth()
				&& bitmap.getHeight() <= display.getHeight())
			matrix.postTranslate((display.getWidth() - bitmap.getWidth()) / 2,
					(display.getHeight() - bitmap.getHeight()) / 2);

		photographyImageView.setImageMatrix(matrix);

		OnImageTouchListener touchListener = new OnImageTouchListener();
		photographyImageView.setOnTouchListener(touchListener);
		photographyImageView.requestFocus();
		addOverlaySkin(currentIdSkin);
	}

	private void setActivityForGalleryMode() {

		// The gallery bitmap is held in photoSkin only until addOverlaySkin replaces it with the
		// skin bitmap; the ImageView keeps its own reference.
		photoSkin = loadPhotoFromUri(photoUri);
		photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
		photographyImageView.setImageBitmap(photoSkin);

		matrix = new Matrix();

		// loadPhotoFromUri already scaled the image to fit the display, so both offsets are zero
		// or positive.
		matrix.postTranslate((display.getWidth() - photoSkin.getWidth()) / 2,
				(display.getHeight() - photoSkin.getHeight()) / 2);
		photographyImageView.setImageMatrix(matrix);

		OnImageTouchListener touchListener = new OnImageTouchListener();
		photographyImageView.setOnTouchListener(touchListener);
		addOverlaySkin(currentIdSkin);

	}

	private void addOverlaySkin(int id) {

		// Removes the previous overlay view first, so the layout holds only one overlay at a time.
		imageSkinRelLayout.removeView(skinDrawOnTopView);

		if (photoSkin != null) {
			if (photoSkin.isRecycled())
				photoSkin = null;
		}
		
		// Add overlay skin
		int idImage = getResources().getIdentifier(("skin" + String.valueOf(id)),
				"drawable", getPackageName());
		
		// Falls back to the "_locked" variant when no plain drawable exists for this id.
		if (idImage == 0) {
			idImage = getResources().getIdentifier(("skin" + String.valueOf(id) + "_locked"),
					"drawable", getPackageName());
		}
		
		photoSkin = BitmapFactory.decodeResource(getResources(), idImage);

		// A new overlay view is created for each skin change, wrapping the size of the skin
		// bitmap.
		skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(), photoSkin);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(layoutParams);
		imageSkinRelLayout.addView(skinDrawOnTopView);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.PrevImageView:
			if (photoSaved)
				photoSaved = false;
			// Changing skin makes the state unsaved, so a finishing onStop will run cleanup.
			f = null;
			displayPrevSkin();
			break;
		case R.id.NextImageView:
			if (photoSaved)
				photoSaved = false;
			f = null;
			displayNextSkin();
			break;
		default:
			break;
		}

	}

	private void displayPrevSkin() {
		// Wraps around: with 5 skins, going back from 1 gives 5. Values below 1 are ignored.
		if (currentIdSkin >= 1) {
			if (currentIdSkin == 1)
				currentIdSkin = NumOfSkins;
			else
				currentIdSkin--;
			addOverlaySkin(currentIdSkin);
		}
	}

	private void displayNextSkin() {
		// Wraps from NumOfSkins back to 1.
		if (currentIdSkin <= NumOfSkins) {
			if (currentIdSkin == NumOfSkins)
				currentIdSkin = 1;
			else
				currentIdSkin++;
			addOverlaySkin(currentIdSkin);
		}
	}

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	protected Bitmap getShareBitmap() {
		
		// The drawing cache of the content layout holds the photo and overlay together. onResume
		// disables the cache so the next call renders it again.
		imageSkinRelLayout.setDrawingCacheEnabled(true);
		return imageSkinRelLayout.getDrawingCache();
	}


	/**
	 * Returns null on any decode failure; setActivityForCameraMode treats null as a reason to
	 * finish.
	 */
	public Bitmap loadPhotoFromFile(String path) {
		Bitmap btm = null;
		try {
			File f = new File(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			btm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

		} catch (Exception error) {
			Log.e("loadPhotoFromFile", "Error while loading photo..."
					+ error.toString());
		}
		return btm;
	}

	/**
	 * Scales the image by the smaller display/image ratio so it fits the screen, scaling up as
	 * well as down. For example, 3000x4000 on a 1080x1920 display gives min(0.36, 0.48) = 0.36, so
	 * 1080x1440.
	 */
	private Bitmap loadPhotoFromUri(Uri uri) {

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inJustDecodeBounds = false;
		// The bounds flag is cleared right after it is set, so this decode returns full-size
		// pixels before the EXIF rotation.
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), option);

		// rotate bitmap according to the photo's orientation
		bitmap = ExifUtil.rotateBitmap(uri.getPath(), bitmap);

		float scaleFactor = Math.min((float) displayWidth
				/ (float) bitmap.getWidth(), (float) displayHeight
				/ (float) bitmap.getHeight());

		bitmap = scaleImage(bitmap, scaleFactor);

		return bitmap;
	}

	private Bitmap scaleImage(Bitmap bitmap, float scaleFactor) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleFactor, scaleFactor);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public void discardPhoto(){
		// Deletes only camera captures whose file exists, and only when write permission is
		// granted; otherwise the file stays.
		if (activityName.equals("camera")&&filePath!=null
				&& (new File(filePath)).exists()) {
			File file = new File(filePath);
			if (ContextCompat.checkSelfPermission(PhotoShowActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				deleteFileFromMediaStore(file);
				file.delete();
			}
		}
	}
	
	/**
	 * Deletes the MediaStore row whose DATA column equals the canonical path. If nothing was
	 * deleted and the absolute path differs, it retries with the absolute path. The Files table is
	 * used above API 10, the Images table otherwise.
	 */
	public void deleteFileFromMediaStore(File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			uri = MediaStore.Files.getContentUri("external");
		}
		else
			uri = MediaStore.Images.Media.getContentUri("external");
		final int result = getContentResolver().delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				getContentResolver().delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void takeoverADdisplayedForActionID(String aActionID) {

	}

	@Override
	public void takeoverADhiddenForActionID(String aActionID) {

	}

	public void exitWithoutSaving() {
		discardPhoto();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleanup runs only when the activity is finishing, not when it is only going to the
		// background.
		if (isFinishing()) {
			if(!photoSaved){
			 	if(!saveFromCamera)
			 		discardPhoto();
				if (photoSkin != null) {
					photoSkin.recycle();
					photoSkin = null;
				}
				Log.d("ON STOP", "Cleaning...");
			}
		}
		photoSaved = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		intent = getIntent();
		// Reads the extras again on every resume; an exception from missing extras is swallowed,
		// and the activity finishes if it has neither a path nor a URI.
		filePath = intent.getStringExtra("photoPath");
		try {
			photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
		} catch (Exception e) {
		}
		if (filePath != null || photoUri != null) {
			// Disables the drawing cache so a composite from before the pause is not reused for
			// sharing.
			imageSkinRelLayout.setDrawingCacheEnabled(false);
			addOverlaySkin(currentIdSkin);
			skinSelectedFromGallery = false;
		} else
			finish();
	}

	@Override
	public void onBackPressed() {
		discarded=false;
		photoSaved = false;
		// Discards the capture unless saveFromCamera is set, then finishes; onStop then runs while
		// finishing.
		if (!saveFromCamera)
			exitWithoutSaving();
		finish();
	}

	public void listRaw(String namefile) {
		// Uses reflection over the R.drawable fields and keeps those whose names start with the
		// prefix. Their order follows Class.getFields, which Java does not specify, and each id is
		// resolved through getIdentifier.
		Field[] fields = R.drawable.class.getFields();
		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();
		for (Field field : fields) {
			if (field.getName().startsWith(namefile)) {
				int idImage = getResources().getIdentifier(field.getName(),
						"drawable", getPackageName());

				names.add(field.getName());
				resources.add(idImage);
			}
		}
	}
}
