/*
 * Holds one album group: its name, its list of images and a count field.
 */
package com.telnovex.xiangce;

import java.util.List;

/**
 * 分组对象实体类
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
