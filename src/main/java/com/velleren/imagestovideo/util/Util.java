/*
 * Static helpers for an Android app that turns images into video. The class reads settings and
 * screen state into the app-wide AppShared fields and creates the working folders, either on the
 * file system or through DocumentFile trees. It also decodes images and videos at reduced size,
 * rotates, scales and flips bitmaps, packs small JPEG previews into byte arrays, compresses bytes,
 * formats sizes and dates, and records Main2Activity.bitmap into an MP4 on a background thread.
 * LoadPreferenceSetting sets AppShared.RootFolder, and the folder, thumb, error-dump and recording
 * helpers all build their paths from it, so it has to run before them. Several bitmap helpers keep
 * their results in static fields that every caller shares.
 */
package com.velleren.imagestovideo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.imagestovideo.AppShared;
import com.velleren.imagestovideo.Main2Activity;
import com.velleren.imagestovideo.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Util {
    private static final String TAG = "Util";

    public static final int ImageThumbWidth = 120;
    public static final int ImageThumbHeight = 120;

    public static Bitmap BitmapForProcessing, BitmapForThumb;
    public static Bitmap BitmapTemporary;
    public static long BatteryDiskStatusSentTime = System.currentTimeMillis();

    public static Intent BatteryStatus = null;
    public static IntentFilter BatteryStatusFilter = null;
    public static Bitmap ScaledBitmap = null;
    public static Bitmap RotatedBitmap = null;
    public static Bitmap ScaledRotatedBitmap = null;
    private static BitmapFactory.Options scaleOption = null;
    private static Bitmap bmp = null;
    private static ByteArrayOutputStream stream = null;
    public static int LayerContainerWidth = -1;
    public static int LayerContainerHeight = 1;
    public static int LayerContainerHeightPreview = 280;

    static TextureView mTextureView;
    View recordView;

    /**
     * Reads versionName from this app's own PackageInfo and returns "?" when the package cannot be
     * found.
     */
    public static String GetVersionName(Context context) {
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Returns the versionCode from this app's PackageInfo, or -1 when the lookup throws.
     */
    public static int GetVersionCode(Context context) {
        int ret = -1;
        try {
            final String packageName = context.getPackageName();
            ret = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //get device rotation/////////////////////////////
    public static void LoadDeviceRotation(Activity activity) {
        try {
            // Resets the globals first, so an exception part way through leaves these starting
            // values rather than stale ones from an earlier call.
            AppShared.gDegrees = 0;
            AppShared.gRotation = 1;

            Configuration config = activity.getResources().getConfiguration();
            AppShared.DisplayOrientation = config.orientation;

            // Build.VERSION.SDK is the release number as a string, so it is parsed before being
            // compared with FROYO. Older releases only have the configuration orientation to go
            // on.
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // ORIENTATION_LANDSCAPE
                    AppShared.gRotation = 1;
                    AppShared.gDegrees = 90;
                    AppShared.gDeviceUpsideDown = false;
                } else {
                    // ORIENTATION_PORTRAIT
                    AppShared.gDegrees = 0;
                    AppShared.gRotation = 0;
                    AppShared.gDeviceUpsideDown = false;
                }
            } else {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    AppShared.DisplayOrientation = config.orientation;
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    AppShared.DisplayOrientation = config.orientation;
                } else {
                    AppShared.DisplayOrientation = config.orientation;
                }

                // From FROYO on, the display rotation constant is stored as is and then mapped to
                // degrees. For example, ROTATION_90 gives 90.
                AppShared.gRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                switch (AppShared.gRotation) {
                    case Surface.ROTATION_0:
                        AppShared.gDegrees = 0;
                        AppShared.gDeviceUpsideDown = false;
                        break;

                    case Surface.ROTATION_90:
                        AppShared.gDegrees = 90;
                        AppShared.gDeviceUpsideDown = false;
                        break;

                    case Surface.ROTATION_180:
                        AppShared.gDegrees = 180;
                        AppShared.gDeviceUpsideDown = false;
                        break;

                    case Surface.ROTATION_270:
                        AppShared.gDegrees = 270;
                        // Only a 270-degree rotation counts as upside down. ROTATION_180 leaves
                        // the flag false.
                        AppShared.gDeviceUpsideDown = true;
                        break;

                    default:
                        // Any other value keeps the gDegrees of 0 set at the top, while gRotation
                        // keeps the unknown constant.
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the device orientation with the camera's mounting angle to get the rotation to
     * apply to a captured image. ORIENTATION_UNKNOWN gives 0.
     */
    public static int GetImageRotation(Camera.CameraInfo camInfo, int orientation) {
        int ret = 0;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;
        try {
            // Rounds to the nearest multiple of 90. For example, 50 becomes (95/90)*90 = 90, and
            // 359 becomes 360.
            orientation = (orientation + 45) / 90 * 90;
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras subtract, because the sensor image is mirrored. With a mounting
                // angle of 270 and an orientation of 90, the result is (270-90+360)%360 = 180. The
                // +360 keeps the value from going negative.
                ret = ((camInfo.orientation - orientation) + 360) % 360;
            } else {
                // Back cameras add. With a mounting angle of 90 and an orientation of 360, the
                // result is (90+360)%360 = 90.
                ret = (camInfo.orientation + orientation) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    /////////////////////////////////////////////////

    public static void LoadPreferenceSetting(Context context) {
        try {
            SharedPreferences pref = GetAppSharedPreference(context);
            if (pref == null) {
                AppShared.ShowAdView = true;
                AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/" +
                        AppShared.gResources.getString(R.string.app_folder_name) + "/";
                return;
            }

            AppShared.ShowAdView = pref.getBoolean("show_ad", true);
            AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/" +
                    AppShared.gResources.getString(R.string.app_folder_name) + "/";

        } catch (Exception e) {
            // The dump file goes into whatever RootFolder held before this call if the failure
            // came before the assignment above.
            String dumpFileName = AppShared.RootFolder + "err_" + "LoadPreferenceSetting_" + String.valueOf(System.currentTimeMillis()) + ".txt";
            Util.SaveExceptionToFile(dumpFileName, e);
        }

        return;
    }

    /**
     * Loads the same "show_ad" flag as LoadPreferenceSetting, but RootFolder ends in a fixed
     * folder name instead of the app_folder_name resource.
     */
    public static void LoadPreferenceSetting2(Context context) {
        try {
            SharedPreferences pref = GetAppSharedPreference(context);
            if (pref == null) {
                AppShared.ShowAdView = true;
                AppShared.ShowAdCheckTime = -1;
                AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/cameraremote/";
                return;
            }

            AppShared.ShowAdView = pref.getBoolean("show_ad", true);
            AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/cameratrigger/";

        } catch (Exception e) {
            String dumpFileName = AppShared.RootFolder + "err_" + "LoadPreferenceSetting_" + String.valueOf(System.currentTimeMillis()) + ".txt";
            Util.SaveExceptionToFile(dumpFileName, e);
        }

        return;
    }

    /**
     * Makes a child directory in a DocumentFile tree. It returns false when the parent is missing
     * or is not a directory. It returns true when a child with that name already exists, even if
     * that child is a file rather than a folder.
     */
    public static boolean CreateUserFolder(DocumentFile documentFile, String folderName) {
        boolean bResults = false;
        try {
            if (!documentFile.exists() || !documentFile.isDirectory()) {
                return bResults;
            }

            DocumentFile foundFile = documentFile.findFile(folderName);
            if (foundFile != null) {
                return true;
            }

            DocumentFile newDocFile = documentFile.createDirectory(folderName);
            // createDirectory yields null when the provider refuses, so both null and a
            // non-existent result count as failure.
            if (newDocFile != null && newDocFile.exists()) {
                bResults = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResults;
    }

    /**
     * Like CreateUserFolder, but hands back the existing or new DocumentFile. It returns null when
     * the parent is unusable, when creation fails or when an exception is thrown.
     */
    public static DocumentFile CreateNewUserFolder(DocumentFile documentFile, String folderName) {
        DocumentFile newDocFile = null;
        try {
            if (!documentFile.exists() || !documentFile.isDirectory()) {
                return null;
            }

            newDocFile = documentFile.findFile(folderName);
            if (newDocFile != null) {
                return newDocFile;
            }

            newDocFile = documentFile.createDirectory(folderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDocFile;
    }

    /**
     * Has no try block, so a null documentFile or a provider error reaches the caller.
     */
    public static boolean isUserFolderExists(DocumentFile documentFile, String folderName) {
        boolean bResults = false;
        DocumentFile foundFile = documentFile.findFile(folderName);
        if (foundFile != null) {
            bResults = true;
        }

        return bResults;
    }

    /**
     * Parses text such as "1920x1080" into (1920, 1080). Parsing stops at the first failure and
     * leaves 0 in any field it has not reached. For example, "1920" sets x to 1920, the missing
     * second part throws, and y stays 0.
     */
    public static Point GetStringToSizePoint(String strPixel) {
        Point point = new Point();
        try {
            String[] xy = strPixel.split("x");
            point.x = Integer.parseInt(xy[0]);
            point.y = Integer.parseInt(xy[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return point;
    }

    /**
     * Gives the WIDTHxHEIGHT form that GetStringToSizePoint parses back.
     */
    public static String GetStringFromSize(Camera.Size size) {
        return String.valueOf(size.width) + "x" + String.valueOf(size.height);
    }

    /**
     * Caches the default SharedPreferences in AppShared.gPreferences on the first call. Later
     * calls ignore their context and return the cached instance.
     */
    public static SharedPreferences GetAppSharedPreference(Context context) {
        if (AppShared.gPreferences == null) {
            AppShared.gPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return AppShared.gPreferences;
    }

    /**
     * Each SavePreference* helper commits right away. commit writes synchronously, and its success
     * flag is dropped.
     */
    public static void SavePreferenceString(SharedPreferences pref, String key, String val) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void SavePreferenceBoolean(SharedPreferences pref, String key, boolean val) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Writes through the cached preferences, so AppShared.gContext only matters when nothing has
     * been cached yet.
     */
    public static void SavePreferenceBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = GetAppSharedPreference(AppShared.gContext).edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void SavePreferenceInteger(SharedPreferences pref, String key, int val) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Opens the default preferences directly instead of going through the cache. That is the same
     * default preferences file, so both paths write the same values.
     */
    public static void SavePreferenceInteger(Context context, String key, int val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void SavePreferenceLong(SharedPreferences pref, String key, long val) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public static void SavePreferenceFloat(SharedPreferences pref, String key, float val) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, val);
        editor.commit();
    }

    /**
     * Stores the int as a String. Readers must use getString for this key, because getInt on a
     * string value throws ClassCastException.
     */
    public static void SavePreferenceSetting(Context context, String key, int val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, String.valueOf(val));
        editor.commit();
    }

    public static void SavePreferenceSetting(Context context, String key, String val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Returns null only for a null context. If reading the battery fails, the data object still
     * comes back with whatever fields were set before the exception.
     */
    public static BatteryStatusData GetBatteryStatus(Context context) {
        if (context == null) return null;
        BatteryStatusData data = new BatteryStatusData();
        int status = -1;
        try {
            BatteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver does not subscribe to anything. It returns the last
            // sticky ACTION_BATTERY_CHANGED intent, which is kept in the static BatteryStatus.
            BatteryStatus = context.registerReceiver(null, BatteryStatusFilter);

            status = BatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging as well.
            data.Charging = (status == BatteryManager.BATTERY_STATUS_CHARGING) ||
                    (status == BatteryManager.BATTERY_STATUS_FULL);

            data.Level = BatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            data.Scale = BatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percent is level divided by scale. For example, a level of 45 with a scale of 100
            // gives 45.0.
            data.Percent = 100f * ((float) data.Level / (float) data.Scale);

            data.ChargePlug = BatteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns {total MB, free MB, total*100/free} for external storage, or zeros when StatFs
     * throws.
     */
    public static long[] GetSpaceAndAvailableMB() {
        long[] megs = new long[3];
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both operands are cast to long before the multiply so that large cards do not
            // overflow int. For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000
            // bytes, which divided by 1048576 gives 3906 MB.
            long SDTotalSize = ((long) stat.getBlockSize() * (long) stat.getBlockCount()) / (1024 * 1024);
            long SDFreeSize = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / (1024 * 1024);
            megs[0] = SDTotalSize;
            megs[1] = SDFreeSize;
            // With 3906 MB total and 1953 MB free, this is 200. A free size of 0 throws
            // ArithmeticException, which is swallowed, so only this slot stays 0.
            megs[2] = (SDTotalSize * 100) / SDFreeSize;
        } catch (Exception e) {
        }

        return megs;
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount counts as unavailable.
     */
    public static boolean CheckSDCardIsAvailable() {
        boolean isAvailable = false;
        try {
            String state = Environment.getExternalStorageState();

            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            if (mExternalStorageWriteable && mExternalStorageAvailable) {
                isAvailable = true;
            }

        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * Makes baseFolder if needed, then baseFolder/subFolder. It returns true when the sub folder
     * exists afterwards.
     */
    public static boolean CheckAndCreateSubFolder(String baseFolder, String subFolder) {
        boolean isCreated = false;
        try {
            String newFolder = "";
            File file = new File(baseFolder);
            if (!file.exists()) {
                // mkdir creates one level only. If baseFolder's own parent is missing, this fails
                // quietly and the sub folder mkdir below then returns false.
                file.mkdir();
            }

            if (baseFolder.endsWith("/")) {
                // Slashes are stripped from subFolder, so "a/b" becomes the single folder "ab"
                // rather than a nested path.
                newFolder = baseFolder + subFolder.replace("/", "") + "/";
            } else {
                newFolder = baseFolder + "/" + subFolder.replace("/", "") + "/";
            }

            file = new File(newFolder);
            if (!file.exists()) {
                isCreated = file.mkdir();
            } else {
                isCreated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCreated;
    }

    /**
     * Creates RootFolder with its thumbs/ and images/ sub folders. Returns false when either could
     * not be made.
     */
    public static boolean CheckAndCreateAppFolders() {
        // Both sub folders hang off AppShared.RootFolder, so LoadPreferenceSetting must have set
        // it before this runs.
        boolean thumbs = CheckAndCreateSubFolder(AppShared.RootFolder, "thumbs");
        boolean images = CheckAndCreateSubFolder(AppShared.RootFolder, "images");
        return thumbs && images;
    }

    /**
     * Converts dp to pixels using screen density and rounds half up. For example, 120 dp at
     * density 1.5 gives 180.5, which truncates to 180.
     */
    public static int GetDisplayPixel(Context context, int pixelDpi) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (pixelDpi * scale + 0.5f);

        return pixels;
    }

    /**
     * Builds and shows a one-button alert with the fixed alert icon. Like ShowMessage, it must be
     * called on the UI thread.
     */
    public static void ShowBadValueMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_dialog_alert_holo_dark);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void ShowMessage(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Formats the video's size and length, for example "1920 x 1080   ( 1:02:05 )". Any failure
     * returns "0 x 0  0 sec.".
     */
    public static String GetVideoSizeLength(String videoPath) {
        String str = "";
        try {
            MediaMetadataRetriever metRet = new MediaMetadataRetriever();
            metRet.setDataSource(videoPath);
            String metWidth = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String metHeight = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metRet.release();
            // Milliseconds are truncated to whole seconds. For example, 3725400 ms is 3725 s,
            // which gives 1 hour, 2 minutes and 5 seconds.
            int dur = Integer.valueOf(duration) / 1000;
            int sec = dur % 60;
            int min = (dur / 60) % 60;
            int hour = (dur / 60) / 60;

            str = metWidth + " x " + metHeight + "   ( " + String.format("%d:%02d:%02d", hour, min, sec) + " )";
        } catch (Exception e) {
            e.printStackTrace();
            str = "0 x 0  0 sec.";
        }
        return str;
    }

    /**
     * Reads width and height from the video metadata. It returns (0, 0) if the file cannot be
     * opened.
     */
    public static Point GetVideoSize(String videoPath) {
        Point pt = new Point(0, 0);
        try {
            MediaMetadataRetriever metRet = new MediaMetadataRetriever();
            metRet.setDataSource(videoPath);
            String metWidth = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String metHeight = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            metRet.release();
            // A failure leaves 0 for any value not yet parsed.
            pt.x = Integer.parseInt(metWidth);
            pt.y = Integer.parseInt(metHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. BitmapFactory reports -1
     * for both sides when the file is not a decodable image.
     */
    public static Point GetImageSize(String imagePath) {
        Point pt = new Point(0, 0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            pt.x = options.outWidth;
            pt.y = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * Returns {width, height}, as GetImageSize measures them.
     */
    public static int[] GetBitmapSize(String imagePath) {
        Point pt = GetImageSize(imagePath);
        return new int[]{pt.x, pt.y};
    }

    /**
     * Decodes an image subsampled by a power of two. It keeps halving while the width is at least
     * half of reqWidth, and reqHeight is not used.
     */
    public static Bitmap GetThumbnailSize(String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            int width = options.outWidth, height = options.outHeight;
            int sample = 1;

            // With a 4000-pixel width and reqWidth 120, the loop goes 4000, 2000, 1000, 500, 250,
            // 125, 62, 31. It stops at 31 because 31 < 60, which gives a sample of 128.
            while (width >= reqWidth / 2) {
                width /= 2;
                height /= 2;
                sample *= 2;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The result is stored in the shared static ScaledBitmap. If createScaledBitmap throws, the
     * method returns whatever an earlier call left there.
     */
    public static Bitmap GetScaledBitmap(Bitmap input, int width, int height) {
        try {
            ScaledBitmap = Bitmap.createScaledBitmap(input, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ScaledBitmap;
    }

    /**
     * Rotates the whole bitmap, with filtering, into the shared RotatedBitmap. For angles that are
     * not multiples of 90, createBitmap enlarges the output to fit the rotated bounds.
     */
    public static Bitmap GetRotatedBitmap(Bitmap input, int degree) {
        try {
            int width = input.getWidth();
            int height = input.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);

            RotatedBitmap = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RotatedBitmap;
    }

    /**
     * Mirrors the bitmap with a -1 scale on the chosen axes. It shares RotatedBitmap with the
     * rotation helpers, so each call replaces the other's result.
     */
    public static Bitmap FlipBitmap(Bitmap bp, boolean flipHorizontal, boolean flipVertical) {
        try {
            int width = bp.getWidth();
            int height = bp.getHeight();

            Matrix matrix = new Matrix();
            float horizontalFlip = flipHorizontal ? -1f : 1f;
            float verticalFlip = flipVertical ? -1f : 1f;
            // Without any flip the matrix stays identity, and the output is a same-sized copy.
            if (flipHorizontal || flipVertical) {
                matrix.postScale(horizontalFlip, verticalFlip);
            }

            RotatedBitmap = Bitmap.createBitmap(bp, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RotatedBitmap;
    }

    /**
     * For 90 and 270 degrees, the bitmap is first stretched to the swapped size and then rotated.
     * The output therefore keeps the input's width and height. For example, 400x300 is scaled to
     * 300x400, which becomes 400x300 after rotating.
     */
    public static Bitmap GetRotatedBitmapKeepAspect(Bitmap input, int degree) {
        try {
            int width = input.getWidth();
            int height = input.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);

            if (degree == 90 || degree == 270) {
                // The stretched intermediate also lands in the shared ScaledBitmap field.
                ScaledBitmap = Bitmap.createScaledBitmap(input, height, width, true);
                RotatedBitmap = Bitmap.createBitmap(ScaledBitmap, 0, 0, height, width, matrix, true);
            } else {
                RotatedBitmap = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RotatedBitmap;
    }

    /**
     * Rotates first, then scales to exactly width by height without filtering, so the caller
     * decides the aspect ratio. The rotated intermediate is left in RotatedBitmap.
     */
    public static Bitmap GetScaledRotatedBitmap(Bitmap input, int degree, int width, int height) {
        try {
            int srcWidth = input.getWidth();
            int srcHeight = input.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);

            RotatedBitmap = Bitmap.createBitmap(input, 0, 0, srcWidth, srcHeight, matrix, true);
            ScaledRotatedBitmap = Bitmap.createScaledBitmap(RotatedBitmap, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ScaledRotatedBitmap;
    }

    /**
     * Only rotates, with no scaling step, and the result goes into ScaledRotatedBitmap.
     */
    public static Bitmap GetScaledRotatedBitmap(Bitmap input, int degree) {
        try {
            int srcWidth = input.getWidth();
            int srcHeight = input.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);

            ScaledRotatedBitmap = Bitmap.createBitmap(input, 0, 0, srcWidth, srcHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ScaledRotatedBitmap;
    }

    /**
     * Fixes the width at 640 and scales the height by the same ratio. For example, 1920x1080 gives
     * a ratio of 1/3, so the size is 640x360.
     */
    public static int[] GetOptimalScaledSizeToSendRemote(int orgWidth, int orgHeight) {
        int[] point = new int[2];
        int baseWidth = 640;
        float ratio = (float) baseWidth / (float) orgWidth;
        int scaledHeight = (int) (orgHeight * ratio);

        try {
            point[0] = baseWidth;
            point[1] = scaledHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return point;
    }

    /**
     * Looks up the image in MediaStore by its file path and returns the system MICRO_KIND
     * thumbnail for the first matching row. It returns null when no row matches.
     */
    public static Bitmap GetMediaThumnails(Activity activity, Context context, String imagePath, int width, int kind) {
        Bitmap bitmap = null;
        try {
            String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            Cursor imageCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj, MediaStore.Images.Media.DATA + "=?", new String[]{imagePath}, null);
            if (imageCursor.getCount() > 0) {
                imageCursor.moveToFirst();
                int imageID = Integer.valueOf(imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));

                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }

            imageCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Loads the launcher icon from an APK file that is not installed. Icons that are not
     * BitmapDrawables throw ClassCastException, which leaves the result null.
     */
    public static Bitmap GetApkIcon(Context context, String apkPath) {
        Bitmap bmIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo ai = pi.applicationInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Pointing the source dirs at the archive lets loadIcon read the icon from
                    // that APK's resources instead of finding nothing.
                    ai.sourceDir = apkPath;
                    ai.publicSourceDir = apkPath;
                }
                Drawable icon = ai.loadIcon(pm);
                bmIcon = ((BitmapDrawable) icon).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmIcon;
    }

    /**
     * Looks up the MIME type from the path's extension. MimeTypeMap returns null for an unknown or
     * empty extension.
     */
    public static String GetFileMimeType2(String imagePath) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(imagePath);
        if (extension != null) {
            if (extension.equals("dng")) {
                // A "dng" extension is looked up as "png".
                extension = "png";
            }
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Asks the content resolver, so the result depends on the provider behind the Uri and can be
     * null.
     */
    public static String GetFileMimeType(Context context, Uri pathUri) {
        String mime = context.getContentResolver().getType(pathUri);

        return mime;
    }

    /**
     * Finds the largest power-of-two inSampleSize that keeps both sides at or above the target.
     * For example, 4000x3000 against 80x60 halves to 125x93 with a scale of 32 and stops, because
     * the next halving gives 62 < 80.
     */
    public static int GetBitmapScaleForPlayerCustom(String imagePath, int newWidth, int newHeight) {
        int scale = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int w = options.outWidth;
            int h = options.outHeight;
            while ((w / 2) >= newWidth && (h / 2) >= newHeight) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return scale;
    }

    /**
     * Gives a MICRO_KIND frame from the video. Before FROYO it decodes the bundled video icon
     * resource instead.
     */
    public static Bitmap GetVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[32 * 1024];
            bitmap = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
        } else {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    /**
     * Same header-only measurement as GetImageSize.
     */
    public static Point GetCurrentImageSize(String imagePath) {
        Point pt = new Point(0, 0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            pt.x = options.outWidth;
            pt.y = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * Measures an image reached through a DocumentFile by opening a read-only descriptor through
     * AppShared.gActivity's content resolver. That activity must be set before this is called.
     */
    public static Point GetCurrentImageSizeUserFolder(DocumentFile documentFile) {
        Point pt = new Point(0, 0);
        try {
            ParcelFileDescriptor parcelFileDescriptor = AppShared.gActivity.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();

            pt.x = options.outWidth;
            pt.y = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * Builds "name:::date:::size (WxH):::" for images and "name:::date:::size (video):::" for
     * names ending in "mp4". The caller splits on ":::". The date uses AppShared.FormatDate.
     */
    public static String GetFileInfoString(File file) {
        String ret_param = "";

        try {
            java.util.Date file_date = new Date(file.lastModified());
            // The match is case-sensitive, so "CLIP.MP4" goes down the image branch and its size
            // is measured as an image.
            if (file.getName().endsWith("mp4")) {
                ret_param = file.getName();
                ret_param += ":::" + AppShared.FormatDate.format(file_date);
                ret_param += ":::" + GetFileSizeString(file.length());
                ret_param += " (video)";
                ret_param += ":::";
            } else {
                Point pt = Util.GetCurrentImageSize(file.getAbsolutePath());

                ret_param = file.getName();
                ret_param += ":::" + AppShared.FormatDate.format(file_date);
                ret_param += ":::" + Util.GetFileSizeString(file.length());
                ret_param += " (" + String.valueOf(pt.x) + "x" + String.valueOf(pt.y) + ")";
                ret_param += ":::";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_param;
    }

    /**
     * Same string format as GetFileInfoString, for DocumentFile entries. The image size is
     * measured through the content resolver.
     */
    public static String GetFileInfoStringUserFolder(DocumentFile documentFile) {
        String ret_param = "";

        try {
            Date file_date = new Date(documentFile.lastModified());
            if (documentFile.getName().endsWith("mp4")) {
                ret_param = documentFile.getName();
                ret_param += ":::" + AppShared.FormatDate.format(file_date);
                ret_param += ":::" + GetFileSizeString(documentFile.length());
                ret_param += " (video)";
                ret_param += ":::";
            } else {
                Point pt = Util.GetCurrentImageSizeUserFolder(documentFile);

                ret_param = documentFile.getName();
                ret_param += ":::" + AppShared.FormatDate.format(file_date);
                ret_param += ":::" + Util.GetFileSizeString(documentFile.length());
                ret_param += " (" + String.valueOf(pt.x) + "x" + String.valueOf(pt.y) + ")";
                ret_param += ":::";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_param;
    }

    /**
     * Returns JPEG bytes at quality 75 of a small frame from the video. It falls back to the
     * bundled video icon when no frame can be extracted.
     */
    public static byte[] GetVideoFileData(File file) {
        byte[] imageBytes = null;
        try {
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                scaleOption = new BitmapFactory.Options();
                scaleOption.inSampleSize = 1;
                scaleOption.inDither = false;
                scaleOption.inPurgeable = true;
                scaleOption.inInputShareable = true;
                scaleOption.inTempStorage = new byte[32 * 1024];
                // bmp, stream and scaleOption are class-wide static fields shared by all four
                // *FileData helpers. The finally block clears them after the bytes have been
                // copied out.
                bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
            } else {
                bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                // createVideoThumbnail returns null when it cannot read a frame, so the icon is
                // decoded in its place.
                if (bmp == null) {
                    scaleOption = new BitmapFactory.Options();
                    scaleOption.inSampleSize = 1;
                    scaleOption.inDither = false;
                    scaleOption.inPurgeable = true;
                    scaleOption.inInputShareable = true;
                    scaleOption.inTempStorage = new byte[32 * 1024];
                    bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
                }
            }

            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            imageBytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBytes;
    }

    /**
     * Always encodes the bundled video icon. The DocumentFile is not read.
     */
    public static byte[] GetVideoFileDataUserFolder(DocumentFile documentFile) {
        byte[] imageBytes = null;
        try {
            bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);

            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            imageBytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBytes;
    }

    /**
     * Decodes the image at the power-of-two scale that keeps it at least 80x60, then compresses it
     * to JPEG at quality 75 for sending.
     */
    public static byte[] GetImageFileData(File file) {
        byte[] imageBytes = null;
        try {
            int scale = GetBitmapScaleForPlayerCustom(file.getAbsolutePath(), 80, 60);

            scaleOption = new BitmapFactory.Options();
            scaleOption.inSampleSize = scale;
            scaleOption.inDither = false;
            scaleOption.inPurgeable = true;
            scaleOption.inInputShareable = true;
            scaleOption.inTempStorage = new byte[32 * 1024];
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), scaleOption);

            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            imageBytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBytes;
    }

    /**
     * Gets an 80x60-target bitmap from the content Uri through UriUtil, then compresses it like
     * GetImageFileData. A null bitmap throws at compress, and the method returns null.
     */
    public static byte[] GetImageFileDataUserFolder(DocumentFile documentFile) {
        byte[] imageBytes = null;
        try {
            bmp = UriUtil.getBitmapScaledFromUri(documentFile.getUri(), 80, 60);

            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            imageBytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBytes;
    }

    /**
     * Turns Base64 text back into a bitmap. It returns null when decoding throws or when the bytes
     * are not an image.
     */
    public static Bitmap GetBitmapFromStringData(String strBitmap) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(strBitmap);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns true only when the whole string parses as a signed 64-bit integer. Null, blanks,
     * decimals and out-of-range values give false.
     */
    public static boolean isLong(String strLong) {
        boolean Ret = true;
        try {
            Long.parseLong(strLong);
        } catch (Exception e) {
            Ret = false;
        }
        return Ret;
    }

    public static boolean FileOrFolderExists(String path) {
        boolean Ret = false;
        try {
            File tempFile = new File(path);
            Ret = tempFile.exists();
        } catch (Exception e) {
        }
        return Ret;
    }

    /**
     * Writes each byte as two lowercase hex digits, padding with a leading zero. For example,
     * {0x0A, (byte)0xFF} gives "0aff". The & 0xff stops negative bytes from sign-extending.
     */
    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int intVal = b & 0xff;
            if (intVal < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString();
    }

    /**
     * Reverses ByteArrayToHexString: "0aff" becomes {10, -1}. An odd-length string throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Writes the exception's stack trace to the file, replacing any old content. When
     * AppShared.EnableErrorLogTextFile is off, nothing is written and the method reports success.
     */
    public static boolean SaveExceptionToFile(String filename, Exception e) {
        if (!AppShared.EnableErrorLogTextFile) return true;

        Boolean isSaveSuccess = true;
        try {
            File txtFile = new File(filename);
            OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(txtFile));
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            String strLog = sw.toString();
            fileOut.write(strLog.getBytes());
            fileOut.flush();
            fileOut.close();
        } catch (Exception ee) {
            isSaveSuccess = false;
            ee.printStackTrace();
        }
        return isSaveSuccess;
    }

    /**
     * Gated by the same error-log switch as SaveExceptionToFile, so with that switch off no string
     * is saved and true is returned.
     */
    public static boolean SaveStringToFile(String filePath, String log) {
        if (!AppShared.EnableErrorLogTextFile) return true;

        Boolean isSaveSuccess = true;
        try {
            File txtFile = new File(filePath);
            OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(txtFile));

            fileOut.write(log.getBytes());
            fileOut.flush();
            fileOut.close();
        } catch (Exception ee) {
            isSaveSuccess = false;
            ee.printStackTrace();
        }
        return isSaveSuccess;
    }

    /**
     * Reports whether the GPS location provider is switched on.
     */
    public static Boolean IsGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(context.LOCATION_SERVICE);

        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        } else {
            return true;
        }

    }
    ///////////////////////////////////

    public static Boolean IsActivityRunning(Context context, Class<?> activityClass) {
        try {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager
                    .getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                String baseActivity = task.baseActivity.getClassName();
                String topActivity = task.topActivity.getClassName();

                if (activityClass.getCanonicalName().equalsIgnoreCase(baseActivity) ||
                        activityClass.getCanonicalName().equalsIgnoreCase(topActivity)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }
    ///////////////////////////////////

    public static void LoadDisplayWidthHeight(Activity activity) {
        try {
            View v = null;
            if (activity != null) {
                v = activity.getWindow().getDecorView();
            }
            if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                AppShared.DisplayWidth = v.getWidth();
                AppShared.DisplayHeight = v.getHeight();
            } else {
                AppShared.DisplayWidth = AppShared.display.getWidth();
                AppShared.DisplayHeight = AppShared.display.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////

    public static Bitmap GetImageForPlayer(String imagePath, int reqWidth) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            int w = options.outWidth;
            int scale = 1;

            while ((w / 2) >= reqWidth) {
                w /= 2;
                scale *= 2;
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(imagePath, options2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap GetImageForFolderList(String imagePath, int reqHeight) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            int scale = 1;
            int h = options.outHeight;
            while ((h / 2) >= reqHeight) {
                h /= 2;
                scale *= 2;
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(imagePath, options2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Treats a package as installed only if it has a launch intent, so installed packages without
     * a launcher activity report false.
     */
    public static boolean IsAppInstalled(Context context, String uri) {
        boolean appInstalled = false;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(uri);
            if (intent != null) {
                appInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInstalled;
    }

    /**
     * Starts the package's launcher activity, or shows a short toast when it has none.
     */
    public static void LaunchApp(Context context, String uri) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(uri);

            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Images To Video could not be launched.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses with a Deflater at best compression, in zlib format rather than as a ZIP file.
     * The output is read back by UnzipByteArray, not UnzipByteData.
     */
    public static byte[] ZipByteArray(byte[] input_bytes) {
        ByteArrayOutputStream output_storage = null;
        try {
            Deflater compressor = new Deflater();
            compressor.setLevel(Deflater.BEST_COMPRESSION);

            compressor.setInput(input_bytes);
            compressor.finish();

            // Create an expandable byte array to hold the compressed data.
            // You cannot use an array that's the same size as the orginal bytes buffer
            // since there is no guarantee that the compressed data will be smaller than
            // the uncompressed data.
            output_storage = new ByteArrayOutputStream();

            // Compress the data
            byte[] buf = new byte[1024 * 4];
            try {
                // deflate fills at most 4 KB per call, so the loop keeps draining until finish has
                // flushed everything.
                while (!compressor.finished()) {
                    int count = compressor.deflate(buf);
                    output_storage.write(buf, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                output_storage.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output_storage.toByteArray();
    }

    /**
     * Wraps the bytes in a ZIP container with a single entry named "data". The matching reader is
     * UnzipByteData.
     */
    public static byte[] ZipByteData(byte[] input_bytes) {
        ByteArrayOutputStream output_storage = null;
        try {
            // Create an expandable byte array to hold the compressed data.
            output_storage = new ByteArrayOutputStream();

            ZipOutputStream zipout = new ZipOutputStream(output_storage);
            zipout.putNextEntry(new ZipEntry("data"));
            zipout.write(input_bytes);
            // Closing the zip stream writes the entry trailer and the central directory. Calling
            // toByteArray before this point would give a truncated archive.
            zipout.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return output_storage.toByteArray();
    }

    /**
     * Inflates zlib data produced by ZipByteArray, 4 KB at a time, until the stream reports that
     * it has finished.
     */
    public static byte[] UnzipByteArray(byte[] input_bytes) {
        ByteArrayOutputStream output = null;
        try {
            Inflater decompresser = new Inflater();
            decompresser.setInput(input_bytes);

            // Create an expandable byte array to hold the decompressed data
            output = new ByteArrayOutputStream();

            // Decompress the bytes
            byte[] buf = new byte[1024 * 4];
            try {
                while (!decompresser.finished()) {
                    int count = decompresser.inflate(buf);
                    output.write(buf, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                output.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return output.toByteArray();
    }

    /**
     * Reads only the first entry of the ZIP data, which is the single "data" entry that
     * ZipByteData writes.
     */
    public static byte[] UnzipByteData(byte[] data) {
        ByteArrayInputStream bais;
        ByteArrayOutputStream output = null;
        ZipInputStream zin;

        try {
            bais = new ByteArrayInputStream(data);
            zin = new ZipInputStream(bais);
            zin.getNextEntry();

            try {
                output = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024 * 4];
                int count;
                while ((count = zin.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                output.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output.toByteArray();
    }

    /**
     * Gives the same output as GetFileSizeString.
     */
    public static String GetFileSizeString1(long fileSize) {
        String size = "0";
        double k = fileSize / 1024.0;
        try {
            if (fileSize > 512) {
                if (k > 512) {
                    k = k / 1024;
                    if (k >= 1024) {
                        k = k / 1024;
                        size = String.format("%1$.2f GB", k);
                    } else {
                        size = String.format("%1$.2f MB", k);
                    }
                } else {
                    size = String.format("%1$.2f KB", k);
                }
            } else {
                size = String.valueOf(fileSize) + " B";
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = "0.0";
        }
        return size;
    }

    /**
     * Gives the same result as LoadDisplayWidthHeight.
     */
    public static void LoadDisplayWidthHeight2(Activity activity) {
        try {
            View v = null;
            if (activity != null) {
                v = activity.getWindow().getDecorView();
            }
            if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                AppShared.DisplayWidth = v.getWidth();
                AppShared.DisplayHeight = v.getHeight();
            } else {
                AppShared.DisplayWidth = AppShared.display.getWidth();
                AppShared.DisplayHeight = AppShared.display.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Also accepts a leading '+'. Forms such as ".5", "5." and "1e5" are rejected, and null throws
     * NullPointerException.
     */
    public static boolean IsNumeric(final String str) {

        // match a number with optional '-' and decimal.
        return str.matches("[-+]?\\d+(\\.\\d+)?");
    }

    /**
     * Sizes of 512 bytes or less show as "N B", then KB up to 512 KB, then MB below 1024 MB, then
     * GB. For example, 1,572,864 bytes gives "1.50 MB". String.format uses the default locale, so
     * some locales print a comma as the decimal mark.
     */
    public static String GetFileSizeString(long fileSize) {
        String size = "0";
        double k = fileSize / 1024.0;
        try {
            if (fileSize > 512) {
                if (k > 512) {
                    k = k / 1024;
                    if (k >= 1024) {
                        k = k / 1024;
                        size = String.format("%1$.2f GB", k);
                    } else {
                        size = String.format("%1$.2f MB", k);
                    }
                } else {
                    // Values just over 512 bytes show as a fraction of a KB. For example, 700
                    // bytes gives "0.68 KB".
                    size = String.format("%1$.2f KB", k);
                }
            } else {
                size = String.valueOf(fileSize) + " B";
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = "0.0";
        }
        return size;
    }

    /**
     * Accepts regular files whose lowercased name ends in jpg, png or mp4. There is no dot check,
     * so a name like "filejpg" also passes.
     */
    public static class FolderFileFilterToSend implements FileFilter {
        private String[] extensions = {"jpg", "png", "mp4"};

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) return false;

            String fileName = pathname.getName().toLowerCase();
            boolean bFound = false;
            for (String ext : extensions) {
                if (fileName.endsWith(ext)) {
                    bFound = true;
                    break;
                }
            }

            return bFound;
        }
    }

    public static boolean ThumbExists(File file) {
        return ThumbExists(file.getAbsolutePath());
    }

    /**
     * A thumb lives flat in RootFolder/thumbs/, named after the whole source path in lowercase
     * with each '/' replaced by '.'. For example, "/storage/x/A.JPG" becomes ".storage.x.a.jpg".
     */
    public static boolean ThumbExists(String path) {
        boolean isExists = false;
        try {
            String rootSub = AppShared.RootFolder + "thumbs/";
            String thumbPath = rootSub + path.toLowerCase().replace("/", ".");
            File file = new File(thumbPath);
            isExists = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExists;
    }

    /**
     * Maps a source path to its thumb path using the same flat naming as ThumbExists. Paths
     * already under thumbs/ or images/ are returned unchanged.
     */
    public static String GetThumbPath(String path) {
        String thumbPath = "";
        try {
            String imageSub = AppShared.RootFolder + "images/";

            thumbPath = AppShared.RootFolder + "thumbs/";
            // The root part is lowercased here too, so the returned path is entirely lowercase.
            thumbPath = thumbPath.toLowerCase();
            if (path.startsWith(thumbPath) || path.startsWith(imageSub)) return path;
            thumbPath = thumbPath + path.toLowerCase().replace("/", ".");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPath;
    }

    /**
     * Writes the bitmap as JPEG at the given quality, replacing any existing file. Errors are only
     * printed.
     */
    public static void SaveThumbFile(Bitmap bitmap, String path, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean ThumbFileExists(String path) {
        boolean isExists = false;
        try {
            File file = new File(path);
            isExists = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExists;
    }

    /**
     * Deletes every entry directly inside the thumbs folder. A missing folder makes listFiles
     * return null, and nothing happens.
     */
    public static void ClearThumbImages() {
        try {
            String rootSub = AppShared.RootFolder + "thumbs/";
            File dirFile = new File(rootSub);
            File[] arrFiles = dirFile.listFiles();
            if (arrFiles != null && arrFiles.length > 0) {
                for (File file : arrFiles) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LayerContainerWidth starts at -1, so the first call sets both sides from the 120 dp thumb
     * size, for example 240x240 at density 2. Later calls keep those values.
     */
    public static void LoadImageThumbSize() {
        try {
            if (Util.LayerContainerHeight < 0 || Util.LayerContainerWidth < 0) {
                Util.LayerContainerWidth = Util.GetDisplayPixel(AppShared.gContext, Util.ImageThumbWidth);
                Util.LayerContainerHeight = Util.GetDisplayPixel(AppShared.gContext, Util.ImageThumbHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the 280 dp preview height to pixels. It returns the raw 280 when that fails, for
     * example when AppShared.gContext is null.
     */
    public static int GetImagePreviewHeight() {
        int height = LayerContainerHeightPreview;
        try {
            height = GetDisplayPixel(AppShared.gContext, LayerContainerHeightPreview);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    /**
     * Unlike GetScaledBitmap, the result is a new local bitmap, and failure returns null rather
     * than an earlier result.
     */
    public static Bitmap GetScaledBitmap2(Bitmap input, int width, int height) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createScaledBitmap(input, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bmp;
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size by drawing it across the full
     * rectangle. The copy can be drawn on even when the original is immutable.
     */
    public static Bitmap GetBitmapMutable(Bitmap original) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = bitmap.getWidth();
            rect.bottom = bitmap.getHeight();
            canvas.drawBitmap(original, null, rect, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A null quality fails when it is unboxed, and that failure is reported as false like any
     * stream error.
     */
    public static boolean SaveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, Integer quality) {
        boolean isSaved = true;
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
        }

        return isSaved;
    }

    /**
     * Compares the fully qualified runtime class of the context with the given name.
     */
    public static boolean IsSameClass(Context context, String className) {
        boolean isSame = false;
        try {
            isSame = className.equals(context.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSame;
    }

    /**
     * Posts the toast to the UI thread, so this can be called from a worker thread as long as the
     * activity is given.
     */
    public static void ShowWrongConnectionModeMessage(Activity activity, final Context context) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(
                            context, "Please check Connection Mode, and try again.",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the current rotation plus whether the screen is wider than tall into a fixed
     * orientation, so the screen stays as it is now. For example, ROTATION_90 with width > height
     * requests LANDSCAPE.
     */
    public static void LockScreenOrientation(Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            int height;
            int width;
            // Display.getSize exists only from HONEYCOMB_MR2. Older releases read width and height
            // separately.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                height = display.getHeight();
                width = display.getWidth();
            } else {
                Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }

            switch (rotation) {
                case Surface.ROTATION_90:
                    if (width > height) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        // Taller than wide at ROTATION_90 happens on devices whose natural
                        // orientation is landscape, where this rotation is a reversed portrait.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;
                case Surface.ROTATION_180:
                    if (height > width) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_270:
                    if (width > height) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    if (height > width) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UnlockScreenOrientation(Activity activity) {
        try {
            // UNSPECIFIED hands the orientation choice back to the system, undoing
            // LockScreenOrientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volatile so that a Task thread sees StopMediaEncoding's write. One flag serves every
     * recording thread that has been started.
     */
    static volatile boolean run = false;

    /**
     * Each call starts a new Task thread, each recording to its own timestamped file. Calling
     * twice without a stop runs two recorders, and a single StopMediaEncoding ends both.
     */
    public static void StartMediaEncoding() {
        run = true;
        RunOrStop();
    }

    /**
     * Only clears the flag. The recorder stops after its current sleep and frame, not immediately.
     */
    public static void StopMediaEncoding() {
        run = false;
    }

    private static void RunOrStop() {
        if (run) {
            new Thread(new Task()).start();
        }
    }

    // Draws Main2Activity.bitmap onto the recorder's input surface until encoding is stopped.
    private static class Task implements Runnable {
        @Override
        public void run() {
            MediaRecorder mediaRecorder = null;
            try {
                // Named by the current time in milliseconds, directly inside RootFolder.
                String videoPath = AppShared.RootFolder + String.valueOf(System.currentTimeMillis()) + ".mp4";

                mediaRecorder = new MediaRecorder();

                // MediaRecorder needs this order: source, output format, encoder settings and
                // output file, then prepare and start. getSurface is only valid after prepare.
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setOutputFile(videoPath);
                // The video size is fixed from Main2Activity.bitmap when recording starts. Later
                // frames are drawn at the origin without scaling.
                mediaRecorder.setVideoSize(Main2Activity.bitmap.getWidth(), Main2Activity.bitmap.getHeight());

                mediaRecorder.prepare();
                mediaRecorder.start();

                Surface recordingSurface = mediaRecorder.getSurface();

                while (run) {
                    // AppShared.ImageInterval sets the pause between frames in milliseconds,
                    // separate from the 30 fps set on the recorder.
                    Thread.sleep(AppShared.ImageInterval);

                    // A null dirty rectangle locks the whole surface, so each frame is redrawn in
                    // full.
                    Canvas c = recordingSurface.lockCanvas(null);
                    c.drawBitmap(Main2Activity.bitmap, 0, 0, new Paint());
                    recordingSurface.unlockCanvasAndPost(c);
                }


                // stop throws if no frame ever reached the surface, for example when stopped
                // during the first sleep. The recorder is still released below.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mediaRecorder != null) {
                    // reset and release run on every path, so the recorder and its surface are
                    // freed even when setup or stop throws.
                    mediaRecorder.reset();
                    mediaRecorder.release();
                }
            }
        }
    }

    /**
     * Holds one battery reading from GetBatteryStatus. Level, Scale and ChargePlug keep -1 when
     * the intent has no such extra, and Percent is derived from Level and Scale.
     */
    public static class BatteryStatusData {
        boolean Charging;
        int Level;
        int Scale;
        int ChargePlug;
        float Percent;
    }

    public static void Test_Library_NetworkUtil() {
    }

}
