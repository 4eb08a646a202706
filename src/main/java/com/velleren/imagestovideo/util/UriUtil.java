package com.velleren.imagestovideo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velleren.imagestovideo.AppShared;

import java.io.InputStream;

/**
 * Helpers for content Uris, read through AppShared.gContext's content resolver.
 */
public class UriUtil {
    /**
     * Decodes the image at the Uri, scaled down by the largest power of two that keeps both sides
     * at or above the given size, as Util.GetBitmapScaleForPlayerCustom does for files. Returns
     * null when the Uri cannot be read.
     */
    public static Bitmap getBitmapScaledFromUri(Uri uri, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = AppShared.gContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int w = options.outWidth;
            int h = options.outHeight;
            int scale = 1;
            while ((w / 2) >= width && (h / 2) >= height) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            in = AppShared.gContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options2);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
