/*
 * Loads an image from a content Uri, downscaled toward a requested size and rotated upright. The
 * stream is opened twice: once to read only the bounds and pick a power-of-two sample size, and
 * again to decode at that size. A rotation taken from the MediaStore orientation column, or from
 * EXIF data when the query gives no row, is then applied through createBitmap.
 */
package pl.talrotro.androidcommons.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	public static Bitmap loadBitmap(Context context, Uri selectedImageUri, int requestedSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// The sample size must be known before decoding, so the bounds pass in getImageSampleSize
		// runs on its own stream first.
		options.inSampleSize = getImageSampleSize(context, selectedImageUri, requestedSize);
		try (InputStream is = context.getContentResolver().openInputStream(selectedImageUri)) {
			Bitmap original = BitmapFactory.decodeStream(is, null, options);

			Matrix transMatrix = getImageTransformationMatrix(context, selectedImageUri);

			// Filtering smooths the rotated pixels; for 90 or 270 degrees the output's width and
			// height are swapped.
			return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), transMatrix, true);
		}
	}

	private static int getImageSampleSize(Context context, Uri selectedImageUri, int requestedSize) throws IOException {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try (InputStream inputStream = context.getContentResolver().openInputStream(selectedImageUri)) {
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, bitmapOptions);

			// Zero dimensions mean the decoder could not read the stream as an image.
			if (bitmapOptions.outWidth == 0 || bitmapOptions.outHeight == 0) {
				throw new IOException("Can't read image bounds");
			}
		}

		int imageSampleSize = 1;
		// The sample doubles while either side stays at least twice requestedSize; for 4000x3000
		// and a size of 500 it goes 1, 2, 4, 8, since 4000/4 = 1000 still meets the 1000
		// threshold, giving about 500x375.
		while (bitmapOptions.outWidth / imageSampleSize >= requestedSize * 2 ||
			bitmapOptions.outHeight / imageSampleSize >= requestedSize * 2) {
			// This cap stops the doubling before it overflows; a requestedSize of 0 or less keeps
			// the condition true, so the loop ends at 1073741824.
			if (imageSampleSize >= Integer.MAX_VALUE / 2)
				break;
			imageSampleSize *= 2;
		}

		return imageSampleSize;
	}

	private static Matrix getImageTransformationMatrix(Context context, Uri selectedImageUri) throws IOException {
		int rotation = 0;
		Matrix transMatrix = new Matrix();

		String[] projection = new String[]{ MediaStore.Images.ImageColumns.ORIENTATION };
		// The orientation column holds degrees directly; the query uses the application context.
		Cursor orientationCursor = context.getApplicationContext().getContentResolver().query(selectedImageUri, projection, null, null, null);
		if (orientationCursor != null && orientationCursor.moveToFirst()) {
			int rotationColumn = orientationCursor.getColumnIndex(projection[0]);
			rotation = orientationCursor.getInt(rotationColumn);
			orientationCursor.close();
		}
		else {
			if (orientationCursor != null)
				orientationCursor.close();
			// The fallback reads EXIF from the Uri's path taken as a file path.
			ExifInterface orientationExif = new ExifInterface(selectedImageUri.getPath());

			int orientation = orientationExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped, normal and unknown orientations leave the rotation at 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		}
		transMatrix.preRotate(rotation);

		return transMatrix;
	}
}
