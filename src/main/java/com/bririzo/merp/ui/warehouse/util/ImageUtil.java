/*
 * Turns photos upright in two steps. getRotateBitmapAngle reads the angle from the file's EXIF
 * data, and rotateBitmap applies that angle to the decoded bitmap.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Turns a taken photo upright by the orientation its camera wrote into the file.
 */
public class ImageUtil {

    /**
     * The clockwise angle (0, 90, 180 or 270) the picture at the uri's path must be turned by.
     * A file that cannot be read, or has no orientation, gives 0.
     */
    public static int getRotateBitmapAngle(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            // A file without the tag reads as normal. Mirrored and transposed orientations also
            // fall to the default, so they give 0 and stay unflipped.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // With angle 0 the matrix is identity and the pixels keep their layout.
        matrix.postRotate(angle);
        // Rotating by 90 or 270 swaps the sides: a 4000x3000 photo at angle 90 comes back
        // 3000x4000. Passing true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
