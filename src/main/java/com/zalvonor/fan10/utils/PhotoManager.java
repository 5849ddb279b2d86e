/*
 * Photo helpers for taking and picking pictures. One creates a unique empty JPEG file in the
 * public pictures folder for a camera to fill, one reads the file path behind a gallery result
 * URI, and one fixes orientation by passing the call to BitmapManager.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoManager {

    private PhotoManager() {
    }

    /**
     * New empty file in the public pictures folder for the camera to write into.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        // createTempFile adds its own random digits between prefix and suffix, so two files made
        // in the same second still differ; the mkdirs call above makes sure the folder exists
        // first.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * File path of the image picked in the gallery (the DATA column of the returned URI).
     */
    public static String getPhotoPath(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String path = null;
        // A null cursor or an empty result leaves the path null for the caller to handle; a cursor
        // that was opened is always closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap imageOreintationValidator(Bitmap bitmap, String path) {
        return BitmapManager.imageOreintationValidator(bitmap, path);
    }
}
