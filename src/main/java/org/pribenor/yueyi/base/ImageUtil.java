/*
 * Loads a chosen image from a content URI, scaled down to fit a width by height box, reading the
 * stream twice.
 */
package org.pribenor.yueyi.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * 读取选择的图片，缩小到不超过width x height
	 */
	public static Bitmap getImage(Uri uri, Context context, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the header to get outWidth and outHeight without
			// allocating pixels; the stream is then reopened because that pass consumed it.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while halving again would still reach the box. Example: a
			// 4000x3000 image into 800x800 goes 2000 >= 800 to 2, then 1000 >= 800 to 4; at 8 both
			// 500 and 375 are below, so it stops at 4 and decodes about 1000x750.
			while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Power-of-two sampling can leave the image larger than the box, so an exact scale
			// follows: 1000x750 uses min(0.8, 1.067) = 0.8 and becomes 800x600; max(1, ...) keeps
			// a very thin side at least one pixel.
			if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
				float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (IOException e) {
			// A missing or unreadable URI yields null, as does data BitmapFactory cannot decode.
			return null;
		}
	}
}
