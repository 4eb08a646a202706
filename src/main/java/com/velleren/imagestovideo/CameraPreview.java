/*
 * Wraps the legacy android.hardware.Camera API for a surface view: it opens a camera when the
 * surface is created, sizes and orients the preview and picture when the surface changes, and
 * releases the camera when the surface is destroyed. All camera state is held in static fields, so
 * the one open camera is shared by every instance and by the static helpers. Photos go through a
 * debounced TakePhoto that may run autofocus with a timeout, then decodes the JPEG and hands the
 * bitmap to the registered CameraEvents listener. RequestPreviewFrame delivers one raw preview
 * frame in the same way. Preview size, camera id and rotation are written into AppShared globals
 * for other code to read.
 */
package com.velleren.imagestovideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * True on platforms newer than Cupcake. It chooses between a one-shot preview callback and a
	 * repeating one that the callback unregisters itself after the first frame.
	 */
	private static boolean useOneShotPreviewCallback;
	public static Context ParentContext;
	public static SurfaceHolder mHolder;
	public static Camera mCamera;
	public static CameraEvents mCameraEvents;
	public static Handler previewHandlerRemote;
	public static boolean continuousFocusAvailable = false;
	public static boolean AutoFocusMode = false;
	public static int previewMessageRemote;
	/**
	 * Facing constant of the camera last matched by GetCameraIdByFacing. It is left unchanged when
	 * no camera matches.
	 */
	public static int CameraFacing;
	/**
	 * Set to 1.5 times the preview dimensions in surfaceChanged; for example, a 640x480 preview
	 * gives 960x720.
	 */
	private static int PHOTO_WIDTH;
	private static int PHOTO_HEIGHT;
	public static Context mContext;
	private static Handler previewHandler;
	private static int previewMessage;
	public static boolean frontCam, rearCam;
	/**
	 * Milliseconds autofocus may run before DismissAutofocus forces the shot. TakePhotoRunnable
	 * shortens this to 2500 for intervals of five seconds or less.
	 */
	private static final int AutofocusDuration = 3000;

	/**
	 * Registers this view as its own surface callback, so surfaceCreated, surfaceChanged and
	 * surfaceDestroyed drive the camera's lifecycle.
	 */
	@SuppressWarnings("deprecation")
	public CameraPreview(Context context)
	{
		super(context);
		ParentContext = context;
		if (context == null)
			ParentContext = (Context) this.getParent();
		mHolder = getHolder();
		mHolder.addCallback(this);
		// The push-buffers type lets the camera draw into the surface on old platforms; newer
		// platforms ignore it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Build.VERSION.SDK is the API level as a string. CUPCAKE is level 3, so only levels 3 and
		// below use the repeating callback.
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.CUPCAKE)
			useOneShotPreviewCallback = false;
		else
			useOneShotPreviewCallback = true;
	}

	/**
	 * Listener contract for camera results. In this class NewPhotoReady receives each decoded JPEG
	 * and PreviewDataReady receives each requested raw preview frame.
	 */
	public static interface CameraEvents
	{
		public void NewPhotoReady(Bitmap imgTemp);
		public void NewPhotoDataReady(byte[] jpeg);
		public void IntervalElapsed();
		public void PreviewDataReady(byte[] imageData);
	}

	/**
	 * Only one listener is kept, so a later call replaces it. Passing null stops delivery, because
	 * both callbacks check for null.
	 */
	public static void SetCameraEvents(CameraEvents listener)
	{
		mCameraEvents = listener;
	}

	public static Camera GetCamera()
	{
		return mCamera;
	}

	/**
	 * Returns null when no camera is open.
	 */
	public static Camera.Parameters GetCameraParameters()
	{
		if (mCamera != null)
			return mCamera.getParameters();
		return null;
	}

	public static void SetParameters(Camera.Parameters params)
	{
		if (mCamera != null)
			mCamera.setParameters(params);
	}

	/**
	 * Sets display orientation 0 whatever the arguments. surfaceChanged applies its own computed
	 * orientation each time the surface changes.
	 */
	public static void setCameraDisplayOrientation(AppCompatActivity activity, int cameraId, android.hardware.Camera camera)
	{
		activity.getWindowManager().getDefaultDisplay().getRotation();
		camera.setDisplayOrientation(0);
	}

	/**
	 * Opens a camera when the surface appears. With exactly one camera, the declared package
	 * features decide: a rear camera opens the default camera, otherwise a front one is looked up
	 * by facing. With several cameras, AppShared.CameraFacing picks the id. Any failure leaves
	 * mCamera null.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder)
	{
		PackageManager pm = ParentContext.getPackageManager();
		try
		{
			mHolder = holder;
			Camera.CameraInfo info = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras == 1)
			{
				getCamerasAvailability();
				if (rearCam)
				{
					AppShared.CameraFacing = "back";
					mCamera = Camera.open();
				}
				else if (frontCam)
				{
					AppShared.CameraFacing = "front";
					AppShared.CameraId = GetCameraIdByFacing(info, numberOfCameras);
					mCamera = Camera.open(AppShared.CameraId);
				}
			}
			else
			{
				// A facing value other than "back" or "front" matches nothing, so camera 0 is
				// opened.
				AppShared.CameraId = GetCameraIdByFacing(info, numberOfCameras);
				mCamera = Camera.open(AppShared.CameraId);
			}
			// A camera that cannot be opened (held by another app, or none of the wanted facing)
			// ends here too. The camera is then released so it is not left held.
			mCamera.setPreviewDisplay(holder);
		}
		catch (Exception ex)
		{
			if (mCamera != null)
			{
				mCamera.stopPreview();
				mCamera.release();
			}
			mCamera = null;
		}
	}

	/**
	 * Scans camera ids in order and returns the first whose facing matches AppShared.CameraFacing
	 * ("back" or "front", case ignored). It also stores the id in AppShared.CameraId and the
	 * facing in CameraFacing. With no match, or if the comparison throws, the result is 0.
	 * Example: id 0 back and id 1 front, with "front", gives 1.
	 */
	public static int GetCameraIdByFacing(Camera.CameraInfo info, int numberOfCameras)
	{
		try
		{
			AppShared.CameraId = 0;
			for (int i = 0; i < numberOfCameras; i++)
			{
				Camera.getCameraInfo(i, info);
				if (AppShared.CameraFacing.equalsIgnoreCase("back"))
				{
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					{
						AppShared.CameraId = i;
						CameraFacing = info.facing;
						break;
					}
				}
				else if (AppShared.CameraFacing.equalsIgnoreCase("front"))
				{
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						AppShared.CameraId = i;
						CameraFacing = info.facing;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return AppShared.CameraId;
	}

	/**
	 * Reads device-level features, not per-camera info, so AppShared.gContext must already be set.
	 * FEATURE_CAMERA denotes a camera facing away from the screen.
	 */
	private static void getCamerasAvailability()
	{
        PackageManager pm = AppShared.gContext.getPackageManager();
        frontCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


	/**
	 * Clears the preview callback before stopping, so no frame arrives for a camera that is about
	 * to be released. The finally block releases and nulls mCamera even when stopping throws.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			if (mCamera != null)
			{
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (mCamera != null)
			{
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * True only for an exact width and height match. Any exception, such as one from a null list,
	 * yields false.
	 */
	private static boolean previewSizeExists(List<Camera.Size> sizes, int width, int height)
	{
		boolean bFlag = false;
		try
		{
			for (Camera.Size size : sizes)
			{
				if (size.width == width && size.height == height)
				{
					bFlag = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return bFlag;
	}

	/**
	 * Called with the new surface size. Stops the preview, picks preview and picture sizes for w
	 * by h, applies a focus mode and the display rotation, then restarts the preview. With no open
	 * camera the first call throws, and the catch skips everything.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		try
		{
			mCamera.stopPreview();
			/* Now that the size is known, set up the camera parameters and begin
			* the preview.
			*/
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null)
			{
				List<Camera.Size> supportedPreviewSizes;
				Camera.Size previewSize;
				supportedPreviewSizes = parameters.getSupportedPreviewSizes();
				if (supportedPreviewSizes != null)
				{
					previewSize = getOptimalPreviewSize(supportedPreviewSizes, w, h, false);
					Log.i("DBG", "Optimal Preview Size: " + String.valueOf(previewSize.width) + "x" +
							String.valueOf(previewSize.height));
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					AppShared.gPreviewWidth = previewSize.width;
					AppShared.gPreviewHeight = previewSize.height;
					// Holds one int per preview pixel; for example, 640x480 gives 307200. The
					// array is reallocated every time the surface changes.
					AppShared.gPreviewDataInt = new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
				}
				List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
				if (sizes != null)
				{
					Camera.Size optimalSize = getOptimalPreviewSize(sizes, w, h, true);
					Log.i("DBG", "Optimal Picture Size: " + String.valueOf(optimalSize.width) + "x" + String.valueOf(optimalSize.height));
					parameters.setPictureSize(optimalSize.width, optimalSize.height);
				}
				// Sizes are applied before the focus helpers run. Those helpers cancel autofocus
				// and call setParameters again with the same object plus a focus mode.
				mCamera.setParameters(parameters);
				if (AppShared.EnableContinuousFocus || AppShared.EnableContinuousFocus2)
					resetContinuousFocus(parameters);
				else
					resetInfinityFocus(parameters);
			}
			// Example for a front camera with sensor orientation 270 and gDegrees 0:
			// (270+0)%360=270, then (360-270)%360=90. A back camera with orientation 90 and
			// gDegrees 270 gives (90-270+360)%360=180.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
			{
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(AppShared.CameraId, info);
				int result;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					result = (info.orientation + AppShared.gDegrees) % 360; // compensate the mirror
					result = (360 - result) % 360; // compensate the mirror
				}
				else
					result = (info.orientation - AppShared.gDegrees + 360) % 360; // back-facing
				AppShared.CameraRotation = result;
				mCamera.setDisplayOrientation(result);
			}
			mCamera.startPreview();
			PHOTO_WIDTH = (int) (AppShared.gPreviewWidth * 1.5);
			PHOTO_HEIGHT = (int) (AppShared.gPreviewHeight * 1.5);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the size whose height is closest to h among sizes whose width/height is within 0.1 of
	 * w/h. It widens the tolerance to 0.4 if none fits, and drops the ratio test if still none
	 * fits. It returns null only for a null or empty list.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, boolean isPicture)
	{
		double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;
		Camera.Size optimalSize = null;
		List<Camera.Size> candidates = new ArrayList<>();
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		Camera.Size currentOptimalSize = null;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Strict less-than keeps only sizes that improve on the best so far. So candidates
			// grows in order of closeness, its last entry (held in currentOptimalSize) has the
			// closest height, and on ties the earlier size wins.
			if (Math.abs(size.height - targetHeight) < minDiff)
			{
				minDiff = Math.abs(size.height - targetHeight);
				candidates.add(size);
				currentOptimalSize = size;
			}
		}
		// If no size matched, try again with a looser aspect ratio tolerance
		if (candidates.size() < 1)
		{
			minDiff = Double.MAX_VALUE;
			ASPECT_TOLERANCE = 0.4;
			for (Camera.Size size : sizes)
			{
				double ratio = (double) size.width / size.height;
				double absRatio = Math.abs(ratio - targetRatio);
				if (absRatio > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					minDiff = Math.abs(size.height - targetHeight);
					candidates.add(size);
					currentOptimalSize = size;
				}
			}
		}
		// Pick among the candidates by width, none narrower than the closest height
		if (candidates.size() > 0)
		{
			// Candidates narrower than the closest-height size are skipped. Example with w=1280,
			// h=720 and sizes 1920x1080 then 1280x720: both pass the ratio test and 1280x720 is
			// closest in height. A preview ends on 1280x720, the narrowest candidate not narrower
			// than it. A picture keeps the first candidate, 1920x1080, because 1280 is neither
			// wider than 1920 nor wider than 1280.
			for (int i = 0; i < candidates.size(); i++)
			{
				Camera.Size candidate = candidates.get(i);
				if (candidate.width < currentOptimalSize.width)
					continue;
				if (optimalSize == null)
				{
					optimalSize = candidate;
					continue;
				}
				else
				{
					if (isPicture)
					{
						if (candidate.width < optimalSize.width
								&& candidate.width > currentOptimalSize.width)
						{
							optimalSize = candidate;
							continue;
						}
						if (candidate.width > optimalSize.width
								&& candidate.width > currentOptimalSize.width)
						{
							optimalSize = candidate;
							break;
						}
					}
					else
					{
						if (candidate.width < optimalSize.width)
						{
							optimalSize = candidate;
							continue;
						}
					}

				}
			}
		}
		if (optimalSize != null)
			currentOptimalSize = optimalSize;
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (currentOptimalSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					minDiff = Math.abs(size.height - targetHeight);
					currentOptimalSize = size;
				}
			}
		}
		return currentOptimalSize;
	}

	/**
	 * Chooses a focus mode from the AppShared flags. With EnableContinuousFocus2 it uses
	 * continuous-picture, else continuous-video, when supported. With EnableContinuousFocus it
	 * uses "auto" when a continuous mode is not enabled or not supported. continuousFocusAvailable
	 * reports support for a continuous mode, and AutoFocusMode reports that a focusing mode was
	 * set. Errors are swallowed.
	 */
	@SuppressLint("NewApi")
	public static void resetContinuousFocus(Camera.Parameters parameters)
	{
		try
		{
			if (mCamera == null)
				return;
			mCamera.cancelAutoFocus();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null)
			{
				boolean match = false;
				try
				{
					continuousFocusAvailable = false;
					AutoFocusMode = false;
					for (String e : focusModes)
					{
						if (e.equalsIgnoreCase("continuous-picture"))
						{
							match = true;
							continuousFocusAvailable = true;
							if (AppShared.EnableContinuousFocus2)
							{
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								AutoFocusMode = true;
							}
							break;
						}
					}
					if (!match)
					{
						// This loop has no break, but later matches only repeat the same settings.
						for (String e : focusModes)
						{
							if (e.equalsIgnoreCase("continuous-video"))
							{
								match = true;
								continuousFocusAvailable = true;
								if (AppShared.EnableContinuousFocus2)
								{
									parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
									AutoFocusMode = true;
								}
							}
						}
					}
					for (String e : focusModes)
					{
						if (e.equalsIgnoreCase("auto"))
						{
							match = true;
							if (AppShared.EnableContinuousFocus && (!AppShared.EnableContinuousFocus2 || !continuousFocusAvailable))
							{
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								AutoFocusMode = true;
							}
							break;
						}
					}
					// match stays false only when none of continuous-picture, continuous-video or
					// auto is listed.
					if (!match)
					{
						continuousFocusAvailable = false;
						AutoFocusMode = false;
					}
				}
				catch (Exception ex)
				{
				}
			}
			mCamera.setParameters(parameters);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Prefers infinity focus, then fixed focus, and otherwise leaves the mode unchanged. In every
	 * case AutoFocusMode ends false.
	 */
	public static void resetInfinityFocus(Camera.Parameters parameters)
	{
		try
		{
			if (mCamera == null)
				return;
			mCamera.cancelAutoFocus();
			final List<String> focusModes = parameters.getSupportedFocusModes();
			AutoFocusMode = false;
			if (focusModes != null)
			{
				boolean match = false;
				try
				{
					for (String e : focusModes)
					{
						if (e.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_INFINITY))
						{
							match = true;
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
							AutoFocusMode = false;
							break;
						}
					}
					if (!match)
					{
						for (String e : focusModes)
						{
							if (e.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_FIXED))
							{
								match = true;
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
								AutoFocusMode = false;
								break;
							}
						}
					}
				}
				catch (Exception ex)
				{
				}
			}
			mCamera.setParameters(parameters);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Runs when autofocus completes, whether or not it succeeded, and takes the picture. Clearing
	 * AutofocusInAction afterwards makes a pending DismissAutofocus skip its own shot.
	 */
	private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@SuppressLint("NewApi")
		@Override
		public void onAutoFocus(boolean autofocused, Camera camera)
		{
			if (!autofocused)
				mCamera.cancelAutoFocus();
			try
			{
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
			catch (Exception ex)
			{
			}
			AutofocusInAction = false;
		}
	};

	/**
	 * The shutter and raw callbacks do nothing. takePicture is given them together with
	 * jpegCallback.
	 */
	private static Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
		}
	};

	static Camera.PictureCallback rawCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
		}
	};

	/**
	 * Decodes the JPEG into AppShared.TempImage, replacing the previous bitmap there, and passes
	 * it to the listener. inPurgeable and inInputShareable let old platforms reclaim pixel memory,
	 * and the 32 KB array is scratch space for decoding.
	 */
	private static Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] jpegData, Camera camera)
		{
			try
			{
				camera = mCamera;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inTempStorage = new byte[32 * 1024];
				AppShared.TempImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
				if (mCameraEvents != null)
					mCameraEvents.NewPhotoReady(AppShared.TempImage);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Passes raw preview bytes, NV21 unless the preview format was changed, to the listener.
	 * Without one-shot support it unregisters itself on the first frame, so each
	 * RequestPreviewFrame yields one frame either way.
	 */
	public static Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback()
	{

		@Override
		@SuppressWarnings("deprecation")
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if (mCamera == null)
				return;
			if (!useOneShotPreviewCallback)
				mCamera.setPreviewCallback(null);
			if (mCameraEvents != null)
				mCameraEvents.PreviewDataReady(data);
		}
	};

	/**
	 * Created during class initialisation, so the class must first load on a thread with a Looper.
	 * The same holds for myAutofocusHandler.
	 */
	private static Handler TakePhotoHandler = new Handler();

	/**
	 * Because && binds tighter than ||, it shoots at once when both focus flags are off, or when
	 * there is no continuous mode and no focus mode set. Otherwise it starts autofocus and
	 * schedules DismissAutofocus as a fallback.
	 */
	private static Runnable TakePhotoRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				if (mCamera != null)
				{
					if (!AppShared.EnableContinuousFocus && !AppShared.EnableContinuousFocus2 || (!continuousFocusAvailable && !AutoFocusMode))
					{
						AutofocusInAction = false;
						mCamera.cancelAutoFocus();
						mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
						AutofocusInAction = false;
					}
					else
					{
						AutofocusInAction = true;
						// autoFocus needs a running preview, and takePicture stops it, so the
						// preview is restarted before each autofocus.
						mCamera.startPreview();
						mCamera.autoFocus(autoFocusCallback);
						if (myAutofocusHandler == null)
							myAutofocusHandler = new Handler();
						long intervalMillis = 0;
						int lastingTime = 0;
						intervalMillis = AppShared.TimelapseInterval * 1000;
						lastingTime = AutofocusDuration;
						// Example: an interval of 3 seconds gives 3000 ms, which is at most 5000,
						// so the timeout is 2500 ms. An interval of 10 seconds keeps the 3000 ms
						// default.
						if (intervalMillis <= 1000 * 5)
							lastingTime = 2500;
						myAutofocusHandler.postDelayed(myDismissAutofocus, lastingTime);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	private static DismissAutofocus myDismissAutofocus = new DismissAutofocus();
	private static Handler myAutofocusHandler = new Handler();
	/**
	 * Fires after the autofocus timeout. If autoFocusCallback has not yet taken the picture, it
	 * cancels focusing and shoots. Nulling the handler makes the next autofocus shot create a new
	 * one.
	 */
	private static class DismissAutofocus implements Runnable
	{
		public void run()
		{
			if (myAutofocusHandler != null)
				myAutofocusHandler = null;
			// The camera is gone when the screen was left before the timeout.
			if (AutofocusInAction && mCamera != null)
			{
				mCamera.cancelAutoFocus();
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
				AutofocusInAction = false;
			}
		}
	}


	/**
	 * Registers the preview callback for the next frame. It does nothing when no camera is open.
	 */
	public static void RequestPreviewFrame()
	{
		if (mCamera != null)
			if (useOneShotPreviewCallback)
				mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
			else
				mCamera.setPreviewCallback(mCameraPreviewCallback);
	}

	/**
	 * Restarts the preview and releases the auto-exposure lock where supported. Otherwise it stops
	 * and restarts the preview instead.
	 */
	@SuppressWarnings("deprecation")
	public static void ReleaseAutoExposureLock()
	{
		try
		{
			if (mCamera == null)
				return;
			mCamera.startPreview();
			if (mCamera.getParameters().isAutoExposureLockSupported())
			{
				Camera.Parameters params = mCamera.getParameters();
				params.setAutoExposureLock(false);
				mCamera.setParameters(params);
			}
			else
			{
				mCamera.stopPreview();
				mCamera.startPreview();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * True from the start of an autofocus shot until a picture is taken. DismissAutofocus reads it
	 * to skip shooting once autoFocusCallback has done so.
	 */
	private static boolean AutofocusInAction = false;
	private static int numberOfPhotosLeft = 2;
	/**
	 * PaintFlagsDrawFilter takes (clear, set) flags: setfil turns bitmap filtering on and remfil
	 * turns it off.
	 */
	private static PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	private static PaintFlagsDrawFilter remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

	/**
	 * Debounced: any pending shot is dropped and rescheduled 20 ms ahead, so calls made within 20
	 * ms of each other yield one picture.
	 */
	public static void TakePhoto()
	{
		try
		{
			TakePhotoHandler.removeCallbacks(TakePhotoRunnable);
			TakePhotoHandler.postDelayed(TakePhotoRunnable, 20);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Repeated calls do nothing once mCamera is null.
	 */
	public static void ReleaseCamera()
	{
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}


	/**
	 * Checks the open camera's supported preview sizes for an exact match. It returns false with
	 * no camera or on any exception.
	 */
	public static boolean PreviewSizeExist(int width, int height)
	{
		boolean ret = false;
		try
		{
			if (mCamera == null)
				return false;
			Camera.Parameters parameters = GetCameraParameters();
			List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			for (Camera.Size supportedPreviewSize : supportedPreviewSizes)
			{
				if (supportedPreviewSize.width == width && supportedPreviewSize.height == height)
				{
					ret = true;
					break;
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}
}
