/*
 * Shows a portrait camera preview with an overlay image (a "skin") drawn on top. The user can step
 * through skins, switch between the back and front cameras, and take a photo. onCreate calls init,
 * which finds the skin drawables, decodes the current one, creates the CameraPreview and inflates
 * the button overlay; onCreate then stacks these views. Taking a photo first needs the storage
 * permission: onClick, then checkPermissionAndRun, then onTakePictureClicked, with refusals
 * handled in onRequestPermissionsResult and onActivityResult. The skin index, camera id and flags
 * are static, so they outlive one instance; onPause resets them only when the activity is
 * finishing.
 */
package com.cyririx;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.cyririx.customComponents.CameraPreview;
import com.cyririx.customComponents.DrawOnTopView;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.LoadingManagerNEW;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CameraActivity extends CMSActivity implements View.OnClickListener, PhotoHandler.PhotoSavedListener {

	/**
	 * Points at this instance; onCreate sets it before init runs, because init passes it to the
	 * CameraPreview constructor.
	 */
	public CameraActivity activity;

	/**
	 * Its camera field is opened, swapped and released only through this class; null means no
	 * camera is held, and onResume and onTakePictureClicked reopen it then.
	 */
	public static CameraPreview cameraPreview;
	public static RelativeLayout cameraPreviewLayout;
	LinearLayout buttonsLayer;
	LayoutInflater inflater = null;
	static DrawOnTopView skinDrawOnTopView;
	public static RelativeLayout MainRelLay;
	private ImageView prevImageView;
	private ImageView nextImageView;
	ImageView captureImageView;
	RelativeLayout adView;
	Bitmap bitmap;
	/**
	 * One-based index into drawables named "skin<N>". It wraps in displayNext and displayPrev, and
	 * onPause resets it to 1 when the activity is finishing.
	 */
	static int currentIdSkin = 1;
	public static boolean inPreview = false;
	/**
	 * Set true when the activity pauses without finishing. cameraResume rebuilds the camera and
	 * overlay only while it is true.
	 */
	public static boolean skinSelectedFromGallery;
	/**
	 * Count of every drawable whose name starts with "skin", whatever follows the prefix. It is
	 * the upper bound for currentIdSkin.
	 */
	public static int NumOfSkins;
	static int height;
	static int width;
	public ArrayList<Integer> resources;
	public ArrayList<String> names;
	public static String photoPath;
	/**
	 * Set true once a capture starts, so later capture taps are ignored. It is cleared by
	 * permission results, activity results and a fresh camera open.
	 */
	public static boolean lockedClick = false;
	public static ProgressDialog pDialog;
	/**
	 * Screen density, scaled up afterwards for large diagonals.
	 */
	static float Scale;
	public static Display display;
	private ImageView swapCameraImageView;
	public static int bannerHeight;
	/**
	 * 0 selects the back-camera branches; any other value holds the index returned by
	 * findFrontFacingCamera.
	 */
	public static int currentCameraId;
	public static float scaleFactorX = 1, scaleFactorY = 1;

	// Permission
	static final int REQUEST_CAMERA_CODE = 103, REQUEST_EXTERNAL_STORAGE_CODE = 102;

	/**
	 * Builds the view stack: camera preview at the bottom, an empty sub layout, the skin overlay,
	 * then the full-screen button layer added as a second content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activity = this;
		// ****************** LOCK ROTATE ACTIVITY ********************//
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// *************************** DISPLAY *******************************//
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// ******************** VARIABLES ***************************//
		lockedClick = false;

		Scale = this.getResources().getDisplayMetrics().density;

		// Diagonal size in inches from the system pixel counts and dpi. For example, 1080x1920 at
		// 480 dpi gives 2.25 and 4 inches, sqrt(5.0625 + 16) ≈ 4.59, so Scale is left unchanged.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		double screenWidth = dm.widthPixels;
		double screenHeight = dm.heightPixels;
		double wi = screenWidth / dm.densityDpi;
		double hi = screenHeight / dm.densityDpi;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);

		// init
		init();

		// For example, a 10-inch screen with density 2 ends with Scale 4, and a 7-inch screen with
		// density 2 ends with Scale 3.
		if (screenInches > 9) {
			Scale *= 2;
		} else if (screenInches > 6) {
			Scale *= 1.5;
		}

		MainRelLay = new RelativeLayout(this);
		MainRelLay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		MainRelLay.setOnClickListener(this);

		// set skin
		skinDrawOnTopView = new DrawOnTopView(this, bitmap);

		// RelativeLayout draws children in the order they are added, so the overlay added after
		// the preview is drawn on top of it.
		cameraPreviewLayout = new RelativeLayout(this);

		cameraPreviewLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		cameraPreviewLayout.addView(cameraPreview);

		RelativeLayout subCameraLayout = new RelativeLayout(this);

		subCameraLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		cameraPreviewLayout.addView(subCameraLayout);

		RelativeLayout.LayoutParams drawLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		skinDrawOnTopView.setLayoutParams(drawLayoutParams);

		cameraPreviewLayout.addView(skinDrawOnTopView);

		MainRelLay.addView(cameraPreviewLayout);

		skinDrawOnTopView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		setContentView(MainRelLay);

		// The buttons sit in their own full-screen layer above MainRelLay and take taps before the
		// camera views below them.
		addContentView(buttonsLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * Height of the system navigation bar as the real display height minus the usable height. For
	 * example, 1920 − 1794 gives 126; it returns 0 when the real height is not larger.
	 * getRealMetrics needs API 17 or later.
	 */
	@SuppressLint("NewApi")
	private int getSoftbuttonsbarHeight() {
		// getRealMetrics is only available with API 17 and +
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight)
			return realHeight - usableHeight;
		else
			return 0;
	}

	/**
	 * Replaces the overlay's layout params with plain wrap-content ones on every focus change,
	 * which drops the CENTER_HORIZONTAL rule that displayNext adds.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		RelativeLayout.LayoutParams drawLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		skinDrawOnTopView.setLayoutParams(drawLayoutParams);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Uses reflection over the generated R.drawable fields to fill two parallel lists of names and
	 * resource ids, in field order. Each call starts with new lists.
	 */
	public void listRaw(String prefix) {

		Field[] fields = R.drawable.class.getFields();

		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();

		for (Field f : fields) {
			if (f.getName().startsWith(prefix)) {
				int res = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
				names.add(f.getName());
				resources.add(res);
			}
		} // end-for
	}

	/**
	 * Runs once from onCreate. The camera itself is not opened here; onResume opens it.
	 */
	private void init() {
		listRaw("skin");
		NumOfSkins = resources.size();
		// getIdentifier returns 0 for a name that does not exist, so a missing "skin<N>" falls
		// back to "skin<N>_locked".
		int id = this.getResources().getIdentifier(
				"skin" + String.valueOf(currentIdSkin), "drawable",
				getPackageName());
		if (id == 0) {
			id = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin) + "_locked",
					"drawable", this.getPackageName());
		}
		bitmap = BitmapFactory.decodeResource(this.getResources(), id);

		// Create our CameraPreview view.
		cameraPreview = new CameraPreview(this, activity);

		buttonsLayer = new LinearLayout(this);

		inflater = LayoutInflater.from(getBaseContext());

		View buttonsView = inflater.inflate(R.layout.overlay_skin, null);

		LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonsLayer.addView(buttonsView, buttonsParams);

		nextImageView = buttonsView.findViewById(R.id.NextImageView);
		nextImageView.setOnClickListener(this);

		prevImageView = buttonsView.findViewById(R.id.PrevImageView);
		prevImageView.setOnClickListener(this);
		swapCameraImageView = buttonsView.findViewById(R.id.swapCameraImageView);
		swapCameraImageView.setOnClickListener(this);

		// With one camera the swap button is hidden; with none the activity finishes. finish does
		// not return, so the rest of init still runs.
		if (Camera.getNumberOfCameras() == 1) {

			swapCameraImageView.setVisibility(View.INVISIBLE);

		} else if (Camera.getNumberOfCameras() == 0) {

			this.finish();

		}

		adView = buttonsView.findViewById(R.id.adView);

		captureImageView = buttonsView.findViewById(R.id.captureButton);
		captureImageView.setOnClickListener(this);

	}

	/**
	 * If the camera was released, it is reopened with the current id and restored through
	 * cameraResume before the picture is taken. Either way, the capture is started, the button is
	 * locked, and the current skin index is stored in the Constants singleton.
	 */
	private void onTakePictureClicked() {

		pDialog = new ProgressDialog(CameraActivity.this);

		if (cameraPreview.camera == null) {
			// camera not opened yet
			if (safeCameraOpen(currentCameraId)) {

				cameraPreview.startPreview();

				lockedClick = false;

				cameraResume();
			}
		}
		cameraPreview.takePicture();

		lockedClick = true;

		Constants.getInstance().currSkin = currentIdSkin;
	}

	/**
	 * Taps are routed by view id; the capture tap is ignored while lockedClick is set.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.captureButton) {
			if (!lockedClick) {
				checkPermissionAndRun();
			}
		} else if (v.getId() == swapCameraImageView.getId()) {

			swapCamera();

		} else if (v.getId() == nextImageView.getId()) {

			displayNext();

		} else if (v.getId() == prevImageView.getId()) {

			displayPrev();

		}

	}

	/**
	 * Only the storage permission is checked here. The camera permission is checked in onResume
	 * and onActivityResult, and the activity finishes when it is missing.
	 */
	public void checkPermissionAndRun() {
		if (ContextCompat.checkSelfPermission(CameraActivity.this, WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[] {
					WRITE_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE_CODE);

		} else {
			onTakePictureClicked();
		}
	}

	/**
	 * An empty grantResults array does nothing, and only the first result is read. A storage grant
	 * starts the capture. On a refusal, if the system would show a rationale, a dialog offers to
	 * ask again; otherwise a dialog offers the app's settings screen. Both settings paths start
	 * with the storage request code, so onActivityResult rechecks storage on return. Declining the
	 * camera settings dialog finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			lockedClick = false;
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					onTakePictureClicked();
				}
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this,
							WRITE_EXTERNAL_STORAGE)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_save));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(CameraActivity.this,
												new String[] {
														WRITE_EXTERNAL_STORAGE },
												REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						builder.show();
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_save_settings));
						builder.setPositiveButton(getString(R.string.goToSettings),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
							}
						});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						builder.show();
					}
				} else if (requestCode == REQUEST_CAMERA_CODE) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this,
							CAMERA)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_camera));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(CameraActivity.this,
												new String[] {
														CAMERA },
												REQUEST_CAMERA_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						builder.show();
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_camera_settings));
						builder.setPositiveButton(getString(R.string.goToSettings),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri
												.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});

						builder.show();
					}
				}
			}
		}
	}

	/**
	 * Any returned result clears the capture lock. Storage granted after the storage request code
	 * starts a capture, and a missing camera permission finishes the activity whatever the request
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		lockedClick = false;
		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
			if (ContextCompat.checkSelfPermission(CameraActivity.this, WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				onTakePictureClicked();
			}
		}

		if (ContextCompat.checkSelfPermission(CameraActivity.this, CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			this.finish();
		}
	}

	/**
	 * Steps forward with wrap-around: with 5 skins, index 3 becomes 4 and index 5 becomes 1. A new
	 * overlay view is built and centred horizontally, and the swap button is pinned below the
	 * banner at the right, as bannerAvaiableForActionID does.
	 */
	private void displayNext() {
		cameraPreviewLayout.removeView(skinDrawOnTopView);
		if (currentIdSkin <= NumOfSkins) {
			if (currentIdSkin == NumOfSkins) {
				currentIdSkin = 1;
			} else {
				currentIdSkin++;
			}
			int id = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					getPackageName());
			if (id == 0) {
				id = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(this.getResources(), id);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);

			RelativeLayout.LayoutParams drawLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			drawLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			skinDrawOnTopView.setLayoutParams(drawLayoutParams);
			cameraPreviewLayout.addView(skinDrawOnTopView);

			RelativeLayout.LayoutParams swapCameraLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			swapCameraLayoutParams.addRule(RelativeLayout.BELOW, adView.getId());
			swapCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			swapCameraImageView.setLayoutParams(swapCameraLayoutParams);

		}
	}

	/**
	 * Steps back with wrap-around: index 1 becomes NumOfSkins. Unlike displayNext, the new overlay
	 * gets no centring rule.
	 */
	private void displayPrev() {
		cameraPreviewLayout.removeView(skinDrawOnTopView);
		if (currentIdSkin >= 1) {
			if (currentIdSkin == 1) {
				currentIdSkin = NumOfSkins;
			} else {
				currentIdSkin--;
			}
			int id = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					getPackageName());
			if (id == 0) {
				id = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(this.getResources(), id);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);

			RelativeLayout.LayoutParams drawLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			skinDrawOnTopView.setLayoutParams(drawLayoutParams);
			cameraPreviewLayout.addView(skinDrawOnTopView);

		}
	}

	/**
	 * Passes the static photoPath and the marker "camera" as extras, and stores the current skin
	 * index before starting the preview screen.
	 */
	void openPicturePreview() {
		Intent intent = new Intent(CameraActivity.this, PhotoShowActivity.class);
		intent.putExtra("photoPath", photoPath);
		intent.putExtra("activity", "camera");

		Constants.getInstance().currSkin = currentIdSkin;
		startActivity(intent);

	}

	/**
	 * Releases the held camera, then toggles: from id 0 it opens the front camera found by index;
	 * otherwise it goes back to id 0. The preview is stopped while the new parameters are applied
	 * and started again afterwards.
	 */
	private void swapCamera() {
		if (cameraPreview.camera != null) {
			System.out.println("flipcamera");
			cameraPreview.camera.stopPreview();
			cameraPreview.camera.release();
		}

		if (currentCameraId == 0) {
			currentCameraId = findFrontFacingCamera();

			cameraPreview.camera = Camera.open(currentCameraId);

			cameraPreview.camera.stopPreview();
			cameraPreview.setFrontCameraParams();

			cameraPreview.camera.startPreview();
		} else {
			currentCameraId = 0;

			cameraPreview.camera = Camera.open(currentCameraId);

			cameraPreview.camera.stopPreview();

			cameraPreview.setBackCameraParams();

			cameraPreview.camera.startPreview();

		}
		inPreview = true;
	}

	/**
	 * Returns the first camera index whose facing is front, or -1 when no front camera exists.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;

		// Search for the front facing camera

		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {

			Camera.CameraInfo info = new Camera.CameraInfo();

			Camera.getCameraInfo(i, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				Log.d("findFrontCamera", "Camera found");
				break;
			}
		}
		return cameraId;
	}

	/**
	 * When finishing, the static selection is reset so a new launch starts with skin 1 and the
	 * back camera. When only pausing, the flag is set so cameraResume restores the camera and
	 * overlay on return. The camera is released in both cases, so other apps can open it while
	 * this one is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			skinSelectedFromGallery = false;
			currentCameraId = 0;
			currentIdSkin = 1;
		} else {
			skinSelectedFromGallery = true;
		}
		releaseCamera(); // release the camera immediately on pause event
		LoadingManagerNEW.getInstance().onPause(CameraActivity.this);

	}

	/**
	 * Finishes at once without the camera permission. When the camera is not held it is opened
	 * with the stored id; a failed open only shows a toast.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (ContextCompat.checkSelfPermission(CameraActivity.this, CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			if (cameraPreview.camera == null) {

				if (safeCameraOpen(currentCameraId)) {
					cameraPreview.startPreview();

					lockedClick = false;
					// if we selected skin from the gallery
					cameraResume();
				} else {
					Toast.makeText(CameraActivity.this, getString(R.string.failedToOpenCamera), Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			this.finish();
		}
	}

	/**
	 * Releases any held camera first, because Camera.open fails while the device is already held.
	 * Any exception, for example another app holding the camera, is logged and gives false.
	 */
	private boolean safeCameraOpen(int id) {
		boolean qOpened = false;

		try {
			releaseCamera();
			cameraPreview.camera = Camera.open(id);
			qOpened = (cameraPreview.camera != null);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), getString(R.string.failedToOpenCamera));
			e.printStackTrace();
		}

		return qOpened;
	}

	/**
	 * Sets the reference to null after releasing it, because other methods use null to mean that
	 * the camera must be reopened.
	 */
	private void releaseCamera() {
		if (cameraPreview.camera != null) {
			cameraPreview.camera.release();
			cameraPreview.camera = null;
		}
	}

	/**
	 * Runs only after a pause that was not a finish. It releases the camera that was just opened
	 * and reopens it with back or front parameters to match currentCameraId. It then rebuilds the
	 * overlay for the stored skin index, using the same "_locked" fallback as init.
	 */
	private void cameraResume() {

		if (skinSelectedFromGallery) {
			if (cameraPreview.camera != null) {

				cameraPreview.camera.stopPreview();
				cameraPreview.camera.release();
			}

			if (currentCameraId == 0) {
				cameraPreview.camera = Camera.open(currentCameraId);

				cameraPreview.camera.stopPreview();
				cameraPreview.setBackCameraParams();
				cameraPreview.camera.startPreview();
			} else {
				currentCameraId = findFrontFacingCamera();
				cameraPreview.camera = Camera.open(currentCameraId);
				cameraPreview.camera.stopPreview();
				cameraPreview.setFrontCameraParams();
				cameraPreview.camera.startPreview();
			}

			cameraPreviewLayout.removeView(skinDrawOnTopView);

			int id = this.getResources().getIdentifier(
					"skin" + String.valueOf(currentIdSkin), "drawable",
					getPackageName());

			if (id == 0) {

				id = this.getResources().getIdentifier(
						"skin" + String.valueOf(currentIdSkin) + "_locked",
						"drawable", this.getPackageName());
			}
			bitmap = BitmapFactory.decodeResource(this.getResources(), id);
			skinDrawOnTopView = new DrawOnTopView(this, bitmap);

			RelativeLayout.LayoutParams drawLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			skinDrawOnTopView.setLayoutParams(drawLayoutParams);
			cameraPreviewLayout.addView(skinDrawOnTopView);

		}
	}

	/** Photo saved functions **/
	@Override
	public void onPhotoSaved() {

		// Called through PhotoHandler.PhotoSavedListener once the photo is written; it opens the
		// preview screen with photoPath.
		openPicturePreview();
	}

	/** CMS **/
	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// Replaces the banner container's contents with the CMS banner view, when one is returned,
		// and pins the swap button below it at the right. bannerHeight reads the container height
		// at once, which is 0 if the container has not been laid out yet.
		ViewGroup tmpViewGroup = CMSMain.bannerViewForActionID(CameraActivity.this,
				getString(R.string.cms_banner));
		if (tmpViewGroup != null) {
			adView.removeAllViews();

			adView.addView(tmpViewGroup);
			adView.setVisibility(View.VISIBLE);
			adView.requestFocus();
			bannerHeight = adView.getHeight();

			RelativeLayout.LayoutParams swapCameraLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			swapCameraLayoutParams.addRule(RelativeLayout.BELOW, adView.getId());
			swapCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			swapCameraImageView.setLayoutParams(swapCameraLayoutParams);
			swapCameraImageView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		// GONE, unlike INVISIBLE, removes the banner from layout so it takes no space.
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		// Only a finishing activity detaches the overlay and recycles the current bitmap; bitmaps
		// decoded for earlier skins are not recycled here.
		super.onStop();
		if (isFinishing()) {
			cameraPreviewLayout.removeView(skinDrawOnTopView);
			bitmap.recycle();
			bitmap = null;
		}

	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		// Interstitial, consent and CMS start events are all handed to the LoadingManagerNEW
		// singleton with this activity.
		LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(CameraActivity.this);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID) {
		LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(CameraActivity.this);
	}

	@Override
	public void onNeedConsent() {
		LoadingManagerNEW.getInstance().showConsent(CameraActivity.this,
				getString(R.string.privacyPolicyUrl));
	}

	@Override
	public void cmsStarted() {
		// Passes the loadingAfterRestart flag and the cms_app_start string from resources.
		LoadingManagerNEW.getInstance().cmsStarted(this,
				getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
	}

}
