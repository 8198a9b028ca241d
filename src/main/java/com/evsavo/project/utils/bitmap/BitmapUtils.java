/*
 * Static helpers on Android Bitmaps. The three transforms each build a Matrix and copy the whole
 * source through Bitmap.createBitmap with filtering on, returning a new bitmap. saveImage writes
 * PNG to a path and reports success as a boolean.
 */
package com.evsavo.project.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：加载、缩放、旋转和保存
 */
public class BitmapUtils {

	/**
	 * 从资源解码图片
	 */
	public static Bitmap loadBitmapRes(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept: a 200x100 bitmap
		// zoomed to 50x50 scales by 0.25 and 0.5.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 旋转图片，返回新的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// createBitmap sizes the result to the rotated bounds, so 90 degrees on 200x100 gives
		// 100x200.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按比例缩放图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 以 PNG 保存图片，目录不存在时先创建
	 */
	public static boolean saveImage(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		// The result of mkdirs is ignored; if the directory is still missing, opening the stream
		// throws and false is returned.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing runs in finally whether compress returned or threw; a close failure is only
			// printed and does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
