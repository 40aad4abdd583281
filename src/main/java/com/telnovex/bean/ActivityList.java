/*
 * Holds one activity entry as plain fields with getters and setters and no logic. Times, counts
 * and sign-up are kept as strings. Labels and pictures are kept as lists. It is Serializable, so
 * an entry can be put whole into an Intent or Bundle.
 */
package com.telnovex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 活动条目
 */
public class ActivityList implements Serializable {
	private String id;
	private String title;
	/**
	 * Start and end times are strings; nothing here parses or compares them.
	 */
	private String timeStart;
	private String timeEnd;
	private String address;
	/**
	 * applyCount is text; convert it before doing arithmetic on it.
	 */
	private String applyCount;
	/**
	 * Label implements Serializable, which serializing this entry requires of each element.
	 */
	private List<Label> labels;
	private List<String> picUrls;
	/**
	 * picUrls_s is a separate list. Nothing here keeps it the same length as picUrls.
	 */
	private List<String> picUrls_s;
	/**
	 * singup is stored as a string and is not interpreted here.
	 */
	private String singup;
	private String infoUrl;
	private String source;
	private String headUrl;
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
	public String getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	public String getTimeEnd() {
		return timeEnd;
	}
	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getApplyCount() {
		return applyCount;
	}
	public void setApplyCount(String applyCount) {
		this.applyCount = applyCount;
	}
	public List<Label> getLabels() {
		return labels;
	}
	public void setLabels(List<Label> labels) {
		this.labels = labels;
	}
	public List<String> getPicUrls() {
		return picUrls;
	}
	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}
	public List<String> getPicUrls_s() {
		return picUrls_s;
	}
	public void setPicUrls_s(List<String> picUrls_s) {
		this.picUrls_s = picUrls_s;
	}
	public String getSingup() {
		return singup;
	}
	public void setSingup(String singup) {
		this.singup = singup;
	}
	public String getInfoUrl() {
		return infoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
