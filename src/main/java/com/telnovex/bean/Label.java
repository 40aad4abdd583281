/*
 * Holds one label name. It is Serializable so it can travel inside a serialized ActivityList.
 */
package com.telnovex.bean;

import java.io.Serializable;

/**
 * 活动标签
 */
public class Label implements Serializable {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
