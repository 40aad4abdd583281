/*
 * Holds one found-list post as plain fields with getters and setters. Every field is a string or a
 * list of strings, so counts, coin and time are kept as text and never parsed here. It is
 * Serializable, so a post can be passed whole between screens in an Intent.
 */
package com.telnovex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发现（爆料）条目
 */
public class FoundList implements Serializable {
	/**
	 * Field names are capitalized. Setters assign them directly because the lowercase parameter
	 * names differ.
	 */
	private String Id;
	private String UserId;
	private String NickName;
	private String HeadUrl;
	private String Content;
	private String Time;
	/**
	 * Images and Images_s are independent lists; nothing here checks that they match in length.
	 */
	private List<String> Images;
	private List<String> Images_s;
	/**
	 * ReplyCount and PraiseCount are text; convert them before doing arithmetic on them.
	 */
	private String ReplyCount;
	private String PraiseCount;
	private String Title;
	private String InfoUrl;
	private String Address;
	/**
	 * Coin is a string like the counts.
	 */
	private String Coin;
	private String Type;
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
	public String getReplyCount() {
		return ReplyCount;
	}
	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}
	public String getPraiseCount() {
		return PraiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getInfoUrl() {
		return InfoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		InfoUrl = infoUrl;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getCoin() {
		return Coin;
	}
	public void setCoin(String coin) {
		Coin = coin;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
}
