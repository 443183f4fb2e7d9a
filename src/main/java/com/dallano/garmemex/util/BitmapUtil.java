/*
 * Decodes an image file into a Bitmap scaled to a target width, with EXIF rotation applied and the
 * height capped relative to the screen height. decodeSampledBitmap first gets the rotation from
 * getExifRotation, then reads only the image bounds, then decodes for real with a sample size,
 * rotates, and scales. The static matrix is created anew on each call and holds first the
 * rotation, then the scale. sneakyThrow lets the outer catch rethrow any Throwable without
 * wrapping it.
 */
package com.dallano.garmemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.garmemex.MyApplication;
import com.dallano.garmemex.logs.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片工具类
 * 
 */

public class BitmapUtil {
	private static Matrix matrix;
	/**
	 * A missing file throws FileNotFoundException (passed on through sneakyThrow); any other
	 * failure returns null.
	 */
	public static Bitmap decodeSampledBitmap(String pathName, final int width, final int height) throws FileNotFoundException {
		try {
			Bitmap bitmap = null;

			File file = new File(pathName);
			System.out.println(pathName);
			if (!file.exists()) {
				Logger.error("TAG", BitmapUtil.class.getName() + "   :   文件不存在");
				throw new FileNotFoundException();
			}

			try {
				FileInputStream fis = new FileInputStream(file);


				int degreesRotate = BitmapUtil.getExifRotation(pathName);
				
				
				// 先只读取图片尺寸
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call fills outWidth and outHeight without
				// allocating pixels. It also consumes the stream, which is why a fresh
				// FileInputStream is opened below.
				BitmapFactory.decodeStream(fis, null, options);
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						fis = null;
					}
				}
				fis = new FileInputStream(file);

				int widthSample = options.outWidth;
				int samleSize = 1;
				// The sample size is the whole-number ratio of source width to target width, e.g.
				// 3000 / 720 = 4.16 gives 4, and BitmapFactory may round it further down to a
				// power of two. An image no wider than the target decodes at full size.
				if (widthSample > width) {
					float widthScale = (float) widthSample / width;

					samleSize = (int) (widthScale);
					if (samleSize <= 0) {
						samleSize = 1;
					}

				}

				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = false;
				options.inSampleSize = samleSize;
				options.inPurgeable = true;
				try {
					bitmap = BitmapFactory.decodeStream(fis, null, options);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							fis = null;
						}

					}
				}

				if (bitmap == null) {
					return null;
				}
				
				 matrix = new Matrix();
				if (degreesRotate != 0) {
					matrix.setRotate(degreesRotate);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				 // setScale replaces the rotation held in the matrix, so the next createBitmap
				 // only scales. s maps the width, which may now be rotated, onto the target width.
				 float s = (float) (width) / bitmap.getWidth();
				 matrix.setScale(s, s);
				 if(bitmap.getHeight()==0||bitmap.getWidth()==0){
					 return null;
				 }
				 // 缩放后高度不超过两屏时整图输出，否则裁掉超出部分
				 if(bitmap.getHeight()*s<(MyApplication.instance.getHeightPixels()*2.0f))
				 {
					 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				 }else{
					 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (MyApplication.instance.getHeightPixels()/(s)), matrix, true);
				 }
				 
				return bitmap;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Throwable t) {
			throw BitmapUtil.<RuntimeException>sneakyThrow(t);
		}

	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees; flips, transposes, a missing tag and
	 * read failures all give 0.
	 */
	public static int getExifRotation(String imageFilePath) {
		int degree = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(imageFilePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

}
