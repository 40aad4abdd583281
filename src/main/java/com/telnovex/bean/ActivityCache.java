/*
 * Afinal row model for ActivityCache_table: one cached JSON response, its cache type and a Long
 * time, with plain accessors.
 */
package com.telnovex.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="ActivityCache_table")
public class ActivityCache {
	/**ID**/
	@Id(column="id")
	private int text;
	/**时间**/
	private Long time;
	/**缓存类型**/
	private String cachetype;
	/**返回的数据**/
	private String json;
	public String getCachetype() {
		return cachetype;
	}
	public void setCachetype(String cachetype) {
		this.cachetype = cachetype;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public int getText() {
		return text;
	}
	public void setText(int text) {
		this.text = text;
	}
}
