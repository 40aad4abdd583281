/*
 * Shared holder for update state: flags for whether the app and each module need updating, whether
 * a download happened, the update URL and per-module version strings. getInstance lazily creates
 * the one instance callers share, while getUpBean and setUpBean read or replace that instance
 * directly.
 */
package com.telnovex.updata;

/**
 *  更新的文件
 * 
 *
 */
public class UpBean {

	 /**
	  * Null until the first getInstance call or a setUpBean call assigns it.
	  */
	 private static UpBean upBean = null;

	// 是否已经下载
	 private boolean isDownload = false;
	 // app是否要更新
	 private boolean appUpdata = false ;
	 // 发现圈是否要更
	 private boolean circleUpdata = false ;
	 // 双菜单栏是否高更新
	 private boolean slidemenuUpdata = false ;
	 // 小助手是否要更新
	 private boolean help_tool = false;
	 // 更新的URL
	 private String AppUpdataUrl;

	 private String version_app;
	 
	 private String version_xiaodu_help_tool;
	 
	 private String version_discover_circle;
	 
	 private String version_news_and_discover;
	 
	 private String version_left;

	/**
	 * A freshly created instance starts with every flag false and every string null.
	 */
	public static UpBean getInstance() {

		if (upBean == null) {
			upBean = new UpBean();
		}
		return upBean;

	}
	
	
	public boolean isDownload() {
		return isDownload;
	}


	public void setDownload(boolean isDownload) {

		this.isDownload = isDownload;
	}


	public boolean isAppUpdata() {
		return appUpdata;
	}

	public void setAppUpdata(boolean appUpdata) {
		this.appUpdata = appUpdata;
	}

	public boolean isCircleUpdata() {
		return circleUpdata;
	}

	public void setCircleUpdata(boolean circleUpdata) {
		this.circleUpdata = circleUpdata;
	}

	public boolean isSlidemenuUpdata() {
		return slidemenuUpdata;
	}

	public void setSlidemenuUpdata(boolean slidemenuUpdata) {
		this.slidemenuUpdata = slidemenuUpdata;
	}
	  public boolean isHelp_tool() {
		return help_tool;
	}


	public void setHelp_tool(boolean help_tool) {
		this.help_tool = help_tool;
	}

	
	
	public String getAppUpdataUrl() {
		return AppUpdataUrl;
	}


	public void setAppUpdataUrl(String appUpdataUrl) {
		AppUpdataUrl = appUpdataUrl;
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


	public String getVersion_news_and_discover() {
		return version_news_and_discover;
	}


	public void setVersion_news_and_discover(String version_news_and_discover) {
		this.version_news_and_discover = version_news_and_discover;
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


	/**
	 * Unlike getInstance, this returns the field as it stands, so it yields null before any
	 * instance exists.
	 */
	public static UpBean getUpBean() {
		return upBean;
	}


	/**
	 * Replacing the instance swaps all state at once. For example, setUpBean(null) makes the next
	 * getInstance build a new one with every flag reset to false.
	 */
	public static void setUpBean(UpBean upBean) {
		UpBean.upBean = upBean;
	}



	
	
	
}
