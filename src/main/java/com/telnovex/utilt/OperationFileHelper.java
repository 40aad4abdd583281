package com.telnovex.utilt;

import java.io.File;

/**
 * 文件操作
 */
public class OperationFileHelper {
	/**
	 * 删除文件或整个文件夹
	 */
	public static void RecursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}
}
