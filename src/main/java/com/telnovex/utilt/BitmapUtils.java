package com.telnovex.utilt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class BitmapUtils {
	/**
	 * 按 jpg 写入文件
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读取缩小的图片，宽高不小于 width、height
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	/**
	 * 保存到 SD 卡的 dir 下，SD 卡不可用时返回 null
	 */
	public static File SavePicInLocal(Bitmap bmp, String dir, String name) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		SDCardUtil.createImageFile(dir);
		File file = new File(SDCardUtil.getSDCardPath() + dir, name);
		compressBmpToFile(bmp, file);
		return file.exists() ? file : null;
	}
}
