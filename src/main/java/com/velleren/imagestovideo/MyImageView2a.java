/*
 * Shows a File as an image, first as a type icon and then, for pictures, video or audio files and
 * packages, as a thumbnail loaded through the view's Handler. The constructor classifies the file
 * through PrepareIconAndCheckImageLoadable, which decodes and shows the icon, and then either
 * stops there or posts LoadImage 50 ms later. Picture thumbnails are cached at the path
 * Util.GetThumbPath gives and reused on later loads. Icons are centered and file bitmaps are
 * stretched with FIT_XY. Resources and the context come from AppShared, not from the constructor's
 * context.
 */
package com.velleren.imagestovideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.velleren.imagestovideo.util.Util;

import java.io.File;

public class MyImageView2a extends AppCompatImageView {
    /**
     * These are the size limits given to Util.GetThumbnailSize for picture thumbnails.
     */
    private int mWidth;
    private int mHeight;
    private File mFile;
    private Bitmap mBitmap;
    /**
     * This is the icon resource id; a value of 0 or less lets PrepareIconAndCheckImageLoadable
     * pick one from the extension.
     */
    private int mIcon;
    private String mImagePath;
    private boolean mUseIcon=false;
    /**
     * The panel is shown while loading and hidden once the icon or bitmap is final; each use is
     * guarded against null.
     */
    private RelativeLayout mLoadingPanel=null;
    // The image's own size, set by the list adapter that measures it
    public Point ImageSize;
    public final Handler LoadImageHandler = new Handler();
    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };

    //-----------------------------------------------------------------------------------------------
    public MyImageView2a(Context context) {
        super(context);
    }

    /**
     * file must be non-null, since exists() is called on it before any other check. mImagePath is
     * set only for existing files, and the missing-file branch returns before mImagePath is read.
     */
    public MyImageView2a(Context context, File file, boolean UseIcon, int Icon, int Width, int Height) {
        super(context);
        mFile=file;
        if(file.exists())
            mImagePath=file.getAbsolutePath();
        mWidth=Width;
        mHeight=Height;
        mUseIcon=UseIcon;
        mIcon=Icon;
        if(mLoadingPanel!=null) mLoadingPanel.setVisibility(View.VISIBLE);

        // Allows iconic rendering in layout designer
        if (getRootView().isInEditMode() || !file.exists()) {
            mUseIcon=true;
            mIcon= R.mipmap.ic_menu_list_unknown;
            SetImage();
            if(mLoadingPanel!=null)  mLoadingPanel.setVisibility(View.GONE);
            return;
        }

        // Stops with the icon, centered, when nothing is loadable or the caller asked for the icon
        // only.
        if (!PrepareIconAndCheckImageLoadable() || mUseIcon) {
            // Example: a positive Icon with "a.jpg" skips classification, so the check returns
            // false and the given icon is shown centered.
            mUseIcon=true;
            SetImage();
            if(mLoadingPanel!=null)  mLoadingPanel.setVisibility(View.GONE);
            return;
        }

        // Any pending load is cancelled first so only one stays queued; the delay lets the icon
        // draw before the thumbnail work starts.
        LoadImageHandler.removeCallbacks(LoadImageRunnable);
        LoadImageHandler.postDelayed(LoadImageRunnable, 50);
    }

    /**
     * Decodes and shows an icon, sets the scaling, and returns true only for pictures, video or
     * audio files and .apk files when no icon was passed in. A positive mIcon skips
     * classification, so Loadable stays false and the caller's icon always wins over a thumbnail.
     */
    public boolean PrepareIconAndCheckImageLoadable() {
        boolean Loadable = false;

        try {
            // A missing file shows the unknown icon centered and is never loadable.
            if (!mUseIcon && !mFile.exists()) {
                mIcon = R.mipmap.ic_menu_list_unknown;
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if(getScaleType()!=ScaleType.CENTER)  setScaleType(ScaleType.CENTER);
                return false;
            }
            //-----------------------------------------------------------------------------------------------
            if(mIcon<=0) {
                // The directory test comes first, so a folder whose name ends in ".jpg" gets the
                // collection icon and stays unloadable.
                if (mFile.isDirectory()) {
                    mIcon = R.mipmap.ic_action_collection;
                } else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                    mIcon = R.mipmap.ic_action_picture;
                    Loadable = true;
                } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                    mIcon = R.mipmap.ic_action_video;
                    Loadable = true;
                } else if (mImagePath.endsWith(".apk")) {
                    mIcon = R.mipmap.sym_def_app_icon;
                    Loadable = true;
                } else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx")) {
                    mIcon = R.mipmap.ic_action_place;
                } else if (mImagePath.endsWith(".pdf")) {
                    mIcon = R.mipmap.ic_menu_list_pdf;
                } else if (mImagePath.endsWith(".zip") || mImagePath.endsWith(".gz") || mImagePath.endsWith(".7z") || mImagePath.endsWith(".rz") || mImagePath.endsWith(".rar") || mImagePath.endsWith(".tar")) {
                    mIcon = R.mipmap.ic_menu_list_zip;
                } else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls")) {
                    mIcon = R.mipmap.ic_menu_list_xls;
                } else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx")) {
                    mIcon = R.mipmap.ic_action_place;
                } else if (mImagePath.endsWith(".txt") || mImagePath.endsWith(".htm") || mImagePath.endsWith(".html") || mImagePath.endsWith(".doc") || mImagePath.endsWith(".xml") || mImagePath.endsWith(".csv") || mImagePath.endsWith(".docx") || mImagePath.endsWith(".rtf")) {
                    mIcon = R.mipmap.ic_menu_list_txt;
                } else {
                    mIcon = R.mipmap.ic_menu_list_unknown;
                }
            }
            // Directories keep their icon centered and files are stretched; SetImage resets the
            // scaling to CENTER when the view ends in icon mode.
            if(mFile.isDirectory()) {
                if (getScaleType() != ScaleType.CENTER)
                    setScaleType(ScaleType.CENTER);
            } else {
                if (getScaleType() != ScaleType.FIT_XY)
                    setScaleType(ScaleType.FIT_XY);
            }
            mBitmap=BitmapFactory.decodeResource(AppShared.gResources, mIcon);
            setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return Loadable;
    }

    //---------------------------------------------------------------------------------------------
    public void SetImage()
    {
        // In icon mode the icon is decoded again on each call and centered. Otherwise the current
        // mBitmap, which may still be null before LoadImage runs, is shown stretched.
        try {
            if (mUseIcon) {
                mBitmap=BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if (getScaleType() != ScaleType.CENTER) setScaleType(ScaleType.CENTER);
            }
            else
            {
                setImageBitmap(mBitmap);
                if (getScaleType() != ScaleType.FIT_XY) setScaleType(ScaleType.FIT_XY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------
    public void LoadImage()
    {
        // This runs from LoadImageRunnable only after the check returned true. It changes neither
        // mUseIcon nor the scale type, which stays FIT_XY from the check.
        try {
            if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                // A cached thumbnail at this path is decoded directly. Otherwise one is made
                // within mWidth by mHeight and saved to this path for the next load.
                String filePath = Util.GetThumbPath(mImagePath);
                if (Util.ThumbFileExists(filePath))
                    mBitmap = BitmapFactory.decodeFile(filePath);
                else {
                    mBitmap = Util.GetThumbnailSize(mImagePath, mWidth, mHeight);
                    Util.SaveThumbFile(mBitmap, filePath, 75);
                }
                setImageBitmap(mBitmap);
            } else {
                if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                    // Build.VERSION.SDK is parsed from its string form. Below FROYO the stock
                    // video icon is used in place of a frame.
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
                        mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                    } else {
                        mBitmap = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        if (mBitmap == null) mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                    }
                } else if (mImagePath.endsWith(".apk")) {
                    // The package icon is read through AppShared.gContext; when it is null, the
                    // default app icon is used instead.
                    mBitmap = Util.GetApkIcon(AppShared.gContext, mFile.getPath());
                    if (mBitmap == null) mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.sym_def_app_icon);
                }
                setImageBitmap(mBitmap);
            }

            // The panel is hidden only when loading succeeds; an exception leaves it as it was.
            if(mLoadingPanel!=null)  mLoadingPanel.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
