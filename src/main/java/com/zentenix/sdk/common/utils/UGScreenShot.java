package com.zentenix.sdk.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.zentenix.sdk.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pictures of the community page: drawn from the WebView, kept in the cache or saved to an album.
 */
public class UGScreenShot {

    /** Draws the visible WebView into a new Bitmap. */
    public static Bitmap shotWebView(WebView webView) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as PNG into the cache dir and returns the file. */
    public static File savePictureInCache(Context ctx, Bitmap bitmap) {
        File file = new File(ctx.getCacheDir(), "ug_shot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("UGSDK", "savePictureInCache failed.", e);
        }
        return file;
    }

    /**
     * Saves the bitmap into the picture album albumName through MediaStore; recycles it after
     * when recycle is true. Returns the new picture's Uri, or null when it could not be saved.
     */
    public static Uri save2Album(Context ctx, Bitmap bitmap, String albumName, Bitmap.CompressFormat format, int quality, boolean recycle) {
        boolean jpeg = format == Bitmap.CompressFormat.JPEG;
        String fileName = "ug_" + System.currentTimeMillis() + (jpeg ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, jpeg ? "image/jpeg" : format == Bitmap.CompressFormat.PNG ? "image/png" : "image/webp");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + albumName);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, fileName).getAbsolutePath());
        }
        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(format, quality, out);
                }
            }
        } catch (Exception e) {
            Log.e("UGSDK", "save2Album failed.", e);
            try {
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
            } catch (Exception ignored) {
            }
            uri = null;
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return uri;
    }
}
