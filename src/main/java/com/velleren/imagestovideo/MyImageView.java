/*
 * Shows a file as either a resource icon or a loaded thumbnail. Each constructor or Load records
 * the path, size limits and whether an icon is wanted. PrepareIconAndCheckImageLoadable then picks
 * an icon from the file type, shows it at once and reports whether a thumbnail can be made. When
 * it can, LoadImage is posted to the view's Handler and later replaces the icon with a bitmap for
 * a picture, a video or audio frame, or a package icon. mUseIcon decides what SetImage shows, and
 * mContext and mResources are static and shared by every instance.
 */
package com.velleren.imagestovideo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velleren.imagestovideo.util.Util;

import java.io.File;

public class MyImageView extends AppCompatImageView {
    public int mPosition;
    /**
     * These are the size limits given to Util.GetThumbnailSize when a picture thumbnail is made.
     */
    public int mMaxWidth;
    public int mMaxHeight;
    /**
     * This is the resource id of the icon. PrepareIconAndCheckImageLoadable overwrites it from the
     * file type, and Init replaces a value of 0 with the collection icon.
     */
    public int mIcon;
    /**
     * It is static, so every instance shares it and each constructor that sets it replaces the
     * value for all of them; LoadImage decodes its fallback icons through it.
     */
    private static Resources mResources;
    public Bitmap mBitmap;
    public String mImagePath;
    public File mFile;
    /**
     * When true, mIcon is shown with setImageResource; when false, mBitmap is shown (see
     * SetImage).
     */
    public boolean mUseIcon;
    /**
     * PrepareIconAndCheckImageLoadable sets this true only for .jpg, .png and .gif paths; the path
     * constructor and Load reset it to false.
     */
    public boolean mImageRecords=false;
    private static Context mContext;
    /**
     * The Handler is created with no Looper argument, so posted work runs on the thread that built
     * the view; the Runnable puts LoadImage off until after construction returns.
     */
    public final Handler LoadImageHandler = new Handler();
    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };

    //-----------------------------------------------------------------------------------------------
    public MyImageView(Context context) {
        super(context);
        mContext = context;
    }

    //-----------------------------------------------------------------------------------------------
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout designer the collection icon is shown without touching any file.
        if (getRootView().isInEditMode()) {
            mIcon = R.mipmap.ic_action_collection;
            mUseIcon = true;
        }
        // Init also runs outside edit mode; with mIcon still 0 it falls back to the collection
        // icon.
        Init(context);
    }

    //-----------------------------------------------------------------------------------------------
    public MyImageView(Context context, int Position, int Icon, String ImagePath, int MaxWidth, int MaxHeight) {
        super(context);

        //-----------------------------------------------------------------------------------------------
        // Allows in-line widget rendering in layout files
        if (getRootView().isInEditMode() || ImagePath==null) {
            // A negative Icon means none was given, so the collection icon is used.
            if (Icon < 0)
                mIcon = R.mipmap.ic_action_collection;
            else
                mIcon = Icon;
            mUseIcon = true;
            mPosition = Position;
            mMaxWidth = MaxWidth;
            mMaxHeight= MaxHeight;
            // Init shows mIcon and sets the static context and resources, which this branch would
            // otherwise skip.
            Init(context);
            return;
        }

        try {
            //-----------------------------------------------------------------------------------------------
            mContext = context;
            mResources = context.getResources();
            mPosition = Position;
            mMaxWidth = MaxWidth;
            mMaxHeight= MaxHeight;
            mUseIcon = false;
            mImagePath = ImagePath;
            mFile = new File(mImagePath);
            mImageRecords = false;
            // The type icon is shown first; only pictures, video or audio files and .apk files
            // return true.
            if (PrepareIconAndCheckImageLoadable()) {
                // Removing any pending run first keeps at most one load queued for this view.
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                LoadImageHandler.post(LoadImageRunnable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //-----------------------------------------------------------------------------------------------
    public MyImageView(Context context, String ImagePath, int Icon, int MaxWidth, int MaxHeight) {
        super(context);
        mContext = context;

        mResources = context.getResources();
        mImagePath = ImagePath;
        mFile = ImagePath != null ? new File(ImagePath) : null;
        // A negative Icon leaves mUseIcon false so a thumbnail is tried; any other value forces
        // that icon.
        if (Icon < 0) {
            mIcon = R.mipmap.ic_action_collection;
            mUseIcon = false;
        } else {
            mIcon = Icon;
            mUseIcon = true;
        }
        //-----------------------------------------------------------------------------------------------
        // Allows in-line widget rendering in layout files
        if (getRootView().isInEditMode() || ImagePath==null) {
            mMaxWidth = MaxWidth;
            mMaxHeight= MaxHeight;
            // The decoded bitmap is kept in mBitmap, but with mUseIcon true SetImage shows mIcon
            // by resource id.
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mIcon);
            mUseIcon = true;
            SetImage();
            return;
        }

        // A thumbnail is loaded only when the extension is loadable and no icon was forced. The 50
        // ms delay lets the placeholder show first. A forced icon is shown as given.
        if (!mUseIcon && PrepareIconAndCheckImageLoadable()) {
            mUseIcon = false;
            LoadImageHandler.removeCallbacks(LoadImageRunnable);
            LoadImageHandler.postDelayed(LoadImageRunnable, 50);
        } else {
            // Example: with Icon -1 and "a.pdf", mUseIcon is false, the check sets the pdf icon
            // and returns false, so this branch shows the pdf icon.
            mUseIcon = true;
            SetImage();
        }
    }

    /**
     * Rebinds a reused view to a new entry. Unlike the constructors it never calls SetImage: the
     * icon appears through PrepareIconAndCheckImageLoadable, and a thumbnail is queued only when
     * the file type is loadable and the UseIcon argument is false.
     */
    public void Load(int Position, boolean UseIcon, int Icon, String ImagePath, int MaxWidth, int MaxHeight) {
        mPosition = Position;
        mMaxWidth = MaxWidth;
        mMaxHeight= MaxHeight;
        mUseIcon  = UseIcon;
        mImageRecords = false;

        // A null or empty path forces icon mode, and a negative Icon falls back to the collection
        // icon.
        if (ImagePath == null || ImagePath.length() == 0) {
            if (Icon < 0)
                mIcon = R.mipmap.ic_action_collection;
            else
                mIcon = Icon;
            mUseIcon = true;
        }

        try {
            mImagePath = ImagePath;
            if (mImagePath != null && mImagePath.length() > 0)
                mFile = new File(mImagePath);
            else {
               mFile=null;
               mUseIcon = true;
            }

            // This tests the UseIcon argument, not mUseIcon, which the steps above may have forced
            // to true. Example: Load(0, false, -1, "", w, h) sets mFile to null, so the check
            // shows the collection icon and returns false, and no load is posted.
            if (PrepareIconAndCheckImageLoadable() && !UseIcon) {
                mUseIcon = false;
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                LoadImageHandler.post(LoadImageRunnable);
            } else {
                mUseIcon = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------
    public  void Init(Context context) {
        try {
            mContext = context;
            mResources = context.getResources();
            if (mIcon == 0)
                mIcon = R.mipmap.ic_action_collection;
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mIcon);
            mUseIcon = true;
            SetImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------
    public void SetImage() {
        try {
            if (mUseIcon)
                setImageResource(mIcon);
            else
                setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------------
    public boolean PrepareIconAndCheckImageLoadable() {
        // Loadable starts true, so only the branches that set it false make a path unloadable;
        // pictures, video or audio files and .apk files stay true.
        boolean Loadable = true;

        try {
            // With no file, the unknown icon is shown when a thumbnail was expected, else the icon
            // chosen; the scale type is left unchanged.
            if (mFile == null) {
                if (!mUseIcon)
                    mIcon = R.mipmap.ic_menu_list_unknown;
                setImageResource(mIcon);
                return false;
            }

            if (mFile.isDirectory()) {
                mIcon = R.mipmap.ic_action_collection;
                Loadable = false;
            } else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                mIcon = R.mipmap.ic_action_picture;
                mImageRecords = true;
            } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                mIcon = R.mipmap.ic_action_video;
            } else if (mImagePath.endsWith(".apk")) {
                mIcon = R.mipmap.sym_def_app_icon;
            } else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx")) {
                mIcon = R.mipmap.ic_action_place;
                Loadable = false;
            } else if (mImagePath.endsWith(".pdf")) {
                mIcon = R.mipmap.ic_menu_list_pdf;
                Loadable = false;
            } else if (mImagePath.endsWith(".zip") || mImagePath.endsWith(".gz") || mImagePath.endsWith(".7z") || mImagePath.endsWith(".rz") || mImagePath.endsWith(".rar") || mImagePath.endsWith(".tar")) {
                mIcon = R.mipmap.ic_menu_list_zip;
                Loadable = false;
            } else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls")) {
                mIcon = R.mipmap.ic_menu_list_xls;
                Loadable = false;
            } else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx")) {
                mIcon = R.mipmap.ic_action_place;
                Loadable = false;
            } else if (mImagePath.endsWith(".txt") || mImagePath.endsWith(".htm") || mImagePath.endsWith(".html") || mImagePath.endsWith(".doc") || mImagePath.endsWith(".xml") || mImagePath.endsWith(".csv") || mImagePath.endsWith(".docx") || mImagePath.endsWith(".rtf")) {
                mIcon = R.mipmap.ic_menu_list_txt;
                Loadable = false;
            } else {
                mIcon = R.mipmap.ic_menu_list_unknown;
                Loadable = false;
            }
        } catch (Exception ex) {
            // Any failure while classifying reports the path as not loadable, before the icon is
            // shown.
            ex.printStackTrace();
            return false;
        }

        try {
            //-----------------------------------------------------------------------------------------------
            if (getScaleType() != ScaleType.FIT_START)
                setScaleType(ScaleType.FIT_START);
            setImageResource(mIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return Loadable;
    }

    //-----------------------------------------------------------------------------------------------
    private void LoadImage()
    {
        // This runs from LoadImageRunnable only after PrepareIconAndCheckImageLoadable returned
        // true, so the path ends in one of the loadable extensions handled below.
        try {
            if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                // The thumbnail is built from the file, with mMaxWidth and mMaxHeight as the size
                // limits.
                mBitmap = Util.GetThumbnailSize(mImagePath,mMaxWidth,mMaxHeight);
            } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                // Build.VERSION.SDK is a string, so it is parsed. Below FROYO no video frame is
                // taken and the stock video icon is used instead.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inSampleSize = 1; // 1/1 Width & Height
                    option.inDither = false; /* Disable Dithering mode */
                    option.inPurgeable = true; /*
												 * Tell to gc that whether it needs free
												 * memory, the Bitmap can be cleared
												 */
                    option.inInputShareable = true; /*
												 * Which kind of reference will be used to
												 * recover the Bitmap data after being
												 * clear, when it will be used in the future
												 */
                    option.inTempStorage = new byte[32 * 1024];
                    mBitmap = BitmapFactory.decodeResource(mResources, R.mipmap.ic_action_video);
                } else {
                    // A micro-size frame is taken from the file; when none can be read, the video
                    // icon is decoded instead.
                    mBitmap = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (mBitmap == null)
                        mBitmap = BitmapFactory.decodeResource(mResources, R.mipmap.ic_action_video);
                }
            } else if (mImagePath.endsWith(".apk")) {
                // The package's own icon is used; when it is null, the default app icon is used
                // instead.
                mBitmap = Util.GetApkIcon(mContext, mFile.getPath());
                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(mResources, R.mipmap.sym_def_app_icon);
            }
            //-----------------------------------------------------------------------------------------------
            setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
