/*
 * Builds folder paths under the external storage root, creates those folders, and reports free
 * space in whole megabytes.
 */
package com.telnovex.utilt;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD卡工具类
 *
 */
public class SDCardUtil {

	public static String separator = File.separator;

	/**
	 * These are relative paths that begin with the separator and are meant to be appended to
	 * getSDCardPath. Where the separator is "/", image becomes "/zhwzs/image".
	 */
	public static final String ROOTPATH = separator+"zhwzs";
	public static final String image = ROOTPATH +separator+ "image";// 文件
	public static final String photo = ROOTPATH +separator+ "photo";// 文件拍照
	public static final String myPic = ROOTPATH + separator + "pic";// 我的文件的存放头像

	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */

	public static String getSDCardPath() {
		String rootpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (rootpath == null) {

			rootpath = null;

		}
		return rootpath;
	}

	/**
	 * 在sd进行创建文件夹
	 * 
	 * @param sdCardPath
	 *            sd卡的路径
	 */
	public static void createImageFile(String sdCardPath) {

		// mkdirs also creates missing parent folders, so image works even before its parent folder
		// exists; its result is not checked.
		File file = new File(getSDCardPath() + sdCardPath);
		if (!file.exists()) {

			file.mkdirs();

		}
	}

	/**
	 *  获取SD卡大小 
	 *  
	 *  
	 * @return
	 */

	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Block size and count are stored as long before multiplying, so large cards cannot
		// overflow int. For example, 500000 free blocks of 4096 bytes give 2,048,000,000 bytes,
		// which divides down to 1953 MB with the fraction dropped.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();

		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

}
