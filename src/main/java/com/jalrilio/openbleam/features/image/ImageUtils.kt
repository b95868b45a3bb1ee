/*
 * Provides static helpers that move images between files, MediaStore content URIs, bitmaps and
 * drawables, and that load URLs into views through Glide. getImageContentUri and
 * getRealPathFromContentURI convert in both directions through MediaStore's DATA column, which
 * stores each row's file path. The bitmap helpers scale images, render SVG pictures into bitmaps,
 * and write PNG files into the cache or a given directory. Failures mostly surface as null
 * results: unmatched URIs, unsupported drawables, or an IOException while saving, which is logged.
 */
package com.jalrilio.openbleam.features.image

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.provider.MediaStore.Images.Media
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalrilio.mdk.adele.Adele
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Suppress("DEPRECATION")
class ImageUtils {

    companion object {
        private val LOG = Adele.getLogger(ImageUtils::class.java.name)
        private val COMPRESS_FORMAT = Bitmap.CompressFormat.PNG

        /**
         * For package a.b the authority is "a.b.fileprovider".
         */
        internal fun sharedProviderAuthority(appContext: Context)
            = "${appContext.applicationInfo.packageName}.fileprovider"

        fun getImageContentUri(context: Context, imageFile: File): Uri? {
            val filePath = imageFile.absolutePath

            // Looks up the MediaStore image row whose DATA column equals the file's absolute path,
            // which is bound as the selection argument.
            val cursor = context.contentResolver.query(
                Media.EXTERNAL_CONTENT_URI,
                arrayOf(Media._ID),
                "${Media.DATA}=? ",
                arrayOf(filePath),
                null
            )

            val uri: Uri?
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(Media._ID))
                cursor.close()
                uri = Uri.withAppendedPath(
                    Media.EXTERNAL_CONTENT_URI,
                    "$id"
                )
            } else {
                // No row, or a null cursor: a new row is inserted only if the file exists on disk,
                // and insert itself may return null. A missing file returns null.
                cursor?.close()
                if (imageFile.exists()) {
                    val values = ContentValues()
                    values.put(Media.DATA, filePath)
                    uri = context.contentResolver.insert(
                        Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } else {
                    uri = null
                }
            }
            return uri
        }

        fun getRealPathFromContentURI(context: Context, contentUri: Uri?): String? {
            // A null contentUri makes the !! throw NullPointerException instead of returning null.
            return if (contentUri?.toString()?.startsWith("content:")!!) {
                var res: String? = null
                val projection = arrayOf(Media.DATA)
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(contentUri, projection, null, null, null)
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                    // DATA column. The finally block closes the cursor in every case.
                    val columnIndex = cursor?.getColumnIndexOrThrow(Media.DATA)
                    // An empty result leaves res null.
                    if (cursor?.moveToFirst() == true) {
                        res = cursor.getString(columnIndex!!)
                    }
                } finally {
                    cursor?.close()
                }
                res
            } else {
                if (contentUri.toString().startsWith("file:")) {
                    contentUri.path
                } else {
                    null
                }
            }
        }

        fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
            val width = image.width
            val height = image.height

            // The original instance is returned only when both sides are strictly below maxSize; a
            // side equal to maxSize still goes through scaling.
            if (width < maxSize && height < maxSize) {
                return image
            } else {
                var finalWidth = width
                var finalHeight = height

                // The longer side becomes maxSize and the aspect ratio is kept. Example with
                // maxSize 1000: 4000x3000 has ratio 1.33 and becomes 1000x750. 3000x4000 has ratio
                // 0.75 and becomes 750x1000. A square takes the else branch and becomes 1000x1000.
                val ratioBitmap = width.toFloat() / height.toFloat()
                if (ratioBitmap > 1) {
                    finalWidth = maxSize
                    finalHeight = (finalWidth / ratioBitmap).toInt()
                } else {
                    finalHeight = maxSize
                    finalWidth = (finalHeight * ratioBitmap).toInt()
                }

                // With filter set to false, pixels are sampled rather than bilinearly filtered.
                return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false)
            }
        }

        /**
         * Shows the image at url in imageView, sent with the user's token when there is one.
         */
        fun loadImageFromUrl(context: Context, imageView: ImageView, url: String, accessToken: String?) {
            // The token is attached as a bearer Authorization header only when it is non-null.
            // Otherwise Glide loads the plain URL string.
            Glide.with(context)
                .load(if (accessToken != null) AppGlideModule.getUrlWithHeaders(url, accessToken) else url)
                .into(imageView)
        }

        /**
         * Saves bitmap as a PNG file in the app's cache; returns the file's Uri.
         */
        fun bitmapToFile(context: Context, bitmap: Bitmap): Uri {
            // createTempFile gives a unique name of the form image<digits>.png in cacheDir. PNG is
            // lossless, so the quality argument of 100 has no effect.
            val file = File.createTempFile("image", ".${COMPRESS_FORMAT.name.lowercase()}", context.cacheDir)
            FileOutputStream(file).use { bitmap.compress(COMPRESS_FORMAT, 100, it) }
            return Uri.fromFile(file)
        }

        private fun pictureDrawable2Bitmap(pictureDrawable: PictureDrawable): Bitmap {
            // The bitmap takes the picture's intrinsic size. A zero or negative width or height
            // makes createBitmap throw IllegalArgumentException.
            val bitmap = Bitmap.createBitmap(
                pictureDrawable.intrinsicWidth,
                pictureDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawPicture(pictureDrawable.picture)

            return bitmap
        }

        internal fun getFileFromImageView(imageView: ImageView, storageAreaDirectory: File,
            subDirectory: String, fileName: String): File? {
            val bitmap: Bitmap

            val drawable = imageView.drawable
            // Only bitmap drawables and picture drawables can be saved. Any other drawable, or an
            // empty ImageView, returns null and nothing is written.
            when (drawable) {
                is BitmapDrawable -> { // PNG/JPEG
                    bitmap = (imageView.drawable as BitmapDrawable).bitmap
                }
                is PictureDrawable -> { // SVG
                    bitmap = pictureDrawable2Bitmap(drawable)
                }
                else -> {
                    return null
                }
            }

            try {
                val dir = File(storageAreaDirectory, subDirectory)
                if (!dir.exists())
                    // mkdir creates only the last directory level, and its result is ignored. If
                    // storageAreaDirectory does not exist, createTempFile throws IOException,
                    // which is caught below.
                    dir.mkdir()

                // fileName is used as the temp-file prefix. createTempFile requires at least three
                // characters and throws IllegalArgumentException otherwise, which this catch does
                // not handle.
                val file = File.createTempFile(
                    fileName,
                    ".${COMPRESS_FORMAT.name.toLowerCase()}",
                    dir
                )

                val fileOutputStream = FileOutputStream(file)
                // The quality value of 90 is ignored because the output format is PNG.
                bitmap.compress(COMPRESS_FORMAT, 90, fileOutputStream)
                fileOutputStream.close()

                return file
            } catch (e :IOException) {
                // The IOException is logged and execution falls through to return null.
                LOG.e(e)
            }

            return null
        }
    }
}
