/*
 * Holds one help post as plain fields with getters and setters, with no logic. Counts and time are
 * strings. Images and replies are lists. It is Serializable, and so is reversion, so a post with
 * parsed replies can be passed whole in an Intent.
 */
package com.telnovex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 小嘟（帮助）条目；ReView 为回复的 JSON，Mreversion 为解析后的回复
 */
public class HelpList implements Serializable {
	private String Id;
	private String UserId;
	private String NickName;
	private String HeadUrl;
	private String Content;
	private String Time;
	/**
	 * ReViewCount is text and need not equal the size of either reply list.
	 */
	private String ReViewCount;
	private List<String> Images;
	private List<String> Images_s;
	private String Type;
	private String InfoUrl;
	/**
	 * The two reply fields are set independently. A caller that parses ReView must store the
	 * result through setMreversion itself.
	 */
	private List<String> ReView;
	/**
	 * Stays null until set, so a reader must check it before use.
	 */
	private List<reversion> Mreversion;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeadUrl() {
		return HeadUrl;
	}
	public void setHeadUrl(String headUrl) {
		HeadUrl = headUrl;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getReViewCount() {
		return ReViewCount;
	}
	public void setReViewCount(String reViewCount) {
		ReViewCount = reViewCount;
	}
	public List<String> getImages() {
		return Images;
	}
	public void setImages(List<String> images) {
		Images = images;
	}
	public List<String> getImages_s() {
		return Images_s;
	}
	public void setImages_s(List<String> images_s) {
		Images_s = images_s;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getInfoUrl() {
		return InfoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		InfoUrl = infoUrl;
	}
	public List<String> getReView() {
		return ReView;
	}
	public void setReView(List<String> reView) {
		ReView = reView;
	}
	public List<reversion> getMreversion() {
		return Mreversion;
	}
	public void setMreversion(List<reversion> mreversion) {
		Mreversion = mreversion;
	}
}
