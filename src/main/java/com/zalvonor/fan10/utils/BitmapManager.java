/*
 * Bitmap helpers that capture an activity's window into a PNG file in the public pictures folder
 * and turn a decoded photo upright from its EXIF orientation tag. Both methods swallow exceptions:
 * the screenshot then yields null, and the rotation returns the input bitmap unchanged.
 */
package com.zalvonor.fan10.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapManager {

    private BitmapManager() {
    }

    /**
     * Saves a PNG of the activity's window and returns its path, or null when it fails.
     */
    public static String takeScreenShot(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView().getRootView();
            // The capture takes the root view's size at call time; a view not yet laid out has
            // zero width or height, createBitmap throws, and the method returns null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The millisecond timestamp gives each capture its own name, so repeated screenshots
            // do not overwrite each other.
            File file = new File(dir, "fan10_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed in finally even when compression throws, and that exception
            // still reaches the outer catch.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rotates the bitmap decoded from path as the photo's EXIF orientation says.
     */
    public static Bitmap imageOreintationValidator(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, missing or mirrored orientations return the original bitmap with no copy
                // made.
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 90 or 270 degree turn swaps the sides, so a 4000x3000 photo comes back as
            // 3000x4000; the filter flag smooths the resampled pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }
}
