package com.lorvotia.rsudsaragih.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/** The rotation in degrees that the photo at path records in its EXIF orientation. */
fun getRotation(path: String): Float =
    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }

/** The bitmap turned by degree degrees. */
fun rotateImage(bmp: Bitmap, degree: Float): Bitmap? =
    Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(degree) }, true)
