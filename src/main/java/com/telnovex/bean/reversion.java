/*
 * Holds one reply as five string fields with getters and setters. It is Serializable, which
 * serializing HelpList's Mreversion list needs of each element.
 */
package com.telnovex.bean;

import java.io.Serializable;

/**
 * 回复
 */
public class reversion implements Serializable {
	private String id;
	private String nickName;
	private String headUrl;
	private String content;
	/**
	 * time is a string; nothing here parses it.
	 */
	private String time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
