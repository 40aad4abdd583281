/*
 * Afinal row model for App_Table that holds version strings, one for each app section plus one for
 * the app itself, keyed by an int in column id; it only stores and returns values.
 */
package com.telnovex.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 版本信息
 */
@Table(name="App_Table")
public class Appversion {
	/**
	 * The key field is named code but is stored in the column id, which afinal treats as the
	 * primary key.
	 */
	@Id(column = "id")
	private int code;
	private String version_news_and_discover;//新闻和发现版本
	private String version_xiaodu_help_tool;//校都和生活工具版本
	private String version_discover_circle;//发现和发现更多版本
	private String version_left;//左边页面版本
	private String version_app;//app版本
	/**
	 * Returns the int key stored in column id.
	 */
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * Version values are Strings that are set and returned unchanged, with no format or null
	 * check.
	 */
	public String getVersion_news_and_discover() {
		return version_news_and_discover;
	}
	public void setVersion_news_and_discover(String version_news_and_discover) {
		this.version_news_and_discover = version_news_and_discover;
	}
	public String getVersion_xiaodu_help_tool() {
		return version_xiaodu_help_tool;
	}
	public void setVersion_xiaodu_help_tool(String version_xiaodu_help_tool) {
		this.version_xiaodu_help_tool = version_xiaodu_help_tool;
	}
	public String getVersion_discover_circle() {
		return version_discover_circle;
	}
	public void setVersion_discover_circle(String version_discover_circle) {
		this.version_discover_circle = version_discover_circle;
	}
	public String getVersion_left() {
		return version_left;
	}
	public void setVersion_left(String version_left) {
		this.version_left = version_left;
	}
	public String getVersion_app() {
		return version_app;
	}
	public void setVersion_app(String version_app) {
		this.version_app = version_app;
	}
}
