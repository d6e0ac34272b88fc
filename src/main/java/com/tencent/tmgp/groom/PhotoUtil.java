/*
 * Shrinks pictures to a pixel box and a byte budget. getImageFromPath subsamples while decoding a
 * file, then passes the bitmap to compressImage, which scales it and lowers the JPEG quality in
 * steps of 10. The bitmap it returns is decoded from those JPEG bytes, so it carries their loss.
 * getBitmapStrBase64 turns a bitmap into one line of Base64 JPEG.
 */
package com.tencent.tmgp.groom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PhotoUtil {

	// the picture at path, decoded scaled down to fit maxWidth x maxHeight, then compressed to at most maxKb
	public static Bitmap getImageFromPath(String path, int maxKb, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The first decode read only the size; sampleSize doubles while half the size still
		// reaches a limit: 1600 x 1200 against 500 x 750 stops at 2 and decodes 800 x 600.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		return bm == null ? null : compressImage(bm, maxKb, maxWidth, maxHeight);
	}

	// the bitmap scaled down to fit maxWidth x maxHeight, then compressed as JPEG to at most maxKb
	public static Bitmap compressImage(Bitmap bm, int maxKb, float maxWidth, float maxHeight) {
		// Keeps the aspect and never enlarges: 800 x 600 in 500 x 750 gives min(0.625, 1.25) =
		// 0.625, so the result is 500 x 375.
		float scale = Math.min(1f, Math.min(maxWidth / bm.getWidth(), maxHeight / bm.getHeight()));
		if (scale < 1f) {
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)), Math.max(1, (int) (bm.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Stops at quality 10 even when the bytes are still over maxKb * 1024.
		while (baos.size() > maxKb * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] jpeg = baos.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	public static String getBitmapStrBase64(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
