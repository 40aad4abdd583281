/*
 * Serializable record of one picture: id, thumbnail and full paths, and a selection flag.
 */
package com.telnovex.xiangce;

import java.io.Serializable;

/**
 * 图片实体类
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
