/*
 * Holds one news item as plain string fields. HomeAdapter shows its title, summary and picUrls.
 * Unlike the list entries, it implements neither Serializable nor Parcelable, so it cannot be put
 * whole into an Intent extra.
 */
package com.telnovex.bean;

/**
 * 新闻条目
 */
public class News_Content {
	private String id;
	private String title;
	/**
	 * A single string despite the plural name. HomeAdapter passes it to the image loader as one
	 * URL.
	 */
	private String picUrls;
	private String source;
	private String summary;
	private String outUrl;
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
	public String getPicUrls() {
		return picUrls;
	}
	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getOutUrl() {
		return outUrl;
	}
	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}
	public String getInfoUrl() {
		return infoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
}
