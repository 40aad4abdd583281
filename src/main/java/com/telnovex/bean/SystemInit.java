/*
 * Afinal row model for System_table that keeps a version string and cached data for the home,
 * notice, activity and help pages, keyed by an int in column code.
 */
package com.telnovex.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="System_table")
public class SystemInit {
	@Id(column="code")
	private int code;
	/**
	 * The setters assign these capitalised fields without this, because the parameter names differ
	 * from them only in case.
	 */
	private String Version;
	private String HomePage;
	//公告缓存数据
	private String DisClose;
	//活动缓存数据
	private String ActivityPage;
	//查看更多帮助缓存数据
	private String HelpPage;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getHomePage() {
		return HomePage;
	}
	public void setHomePage(String homePage) {
		HomePage = homePage;
	}
	public String getDisClose() {
		return DisClose;
	}
	public void setDisClose(String disClose) {
		DisClose = disClose;
	}
	public String getActivityPage() {
		return ActivityPage;
	}
	public void setActivityPage(String activityPage) {
		ActivityPage = activityPage;
	}
	public String getHelpPage() {
		return HelpPage;
	}
	public void setHelpPage(String helpPage) {
		HelpPage = helpPage;
	}
}
