/*
 * One row of HelpCache_table, mapped by afinal's FinalDb: a cached list per cachetype, with its
 * time stamp and raw JSON text.
 */
package com.telnovex.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 小嘟列表缓存：cachetype 为分类，json 为 contents 数组
 */
@Table(name="HelpCache_table")
public class HelpCache {
	private int id;
	/**
	 * time is a boxed Long, so it is null on a row that never set it.
	 */
	private Long time;
	private String cachetype;
	private String json;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getCachetype() {
		return cachetype;
	}
	public void setCachetype(String cachetype) {
		this.cachetype = cachetype;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
}
