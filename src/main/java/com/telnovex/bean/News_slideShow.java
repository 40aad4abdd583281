/*
 * Holds one slide of the news slideshow as string fields with getters and setters: title, image
 * path, ad type, column and info URL. It is not Serializable, so it cannot be put whole into an
 * Intent extra.
 */
package com.telnovex.bean;

/**
 * 新闻幻灯片；adType 为 inApp/outApp
 */
public class News_slideShow {
	private String id;
	private String title;
	private String slideImgPath;
	/**
	 * Kept as plain text; nothing here checks it against the two documented values.
	 */
	private String adType;
	private String column;
	private String infoUrl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSlideImgPath() {
		return slideImgPath;
	}
	public void setSlideImgPath(String slideImgPath) {
		this.slideImgPath = slideImgPath;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public String getInfoUrl() {
		return infoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
}
