/*
 * Holds one process-wide set of version strings, one per app module. getInstance creates it
 * lazily, and callers read and write it through plain getters and setters.
 */
package com.telnovex.updata;

public class AppVersion {

	private static AppVersion appVersion = null;
	
	/**
	 * Creates the object on the first call and returns that same object on every later call, so
	 * all callers share these fields.
	 */
	public static AppVersion getInstance() {

		if (appVersion == null) {
			appVersion = new AppVersion();
		}
		return appVersion;

	}
	
	
	 /**
	  * Each version field stays null until its setter is called.
	  */
	 private String version_news_and_discover;
    
	 private String version_xiaodu_help_tool;
	 
	 private String version_discover_circle;
	 
	 private String version_left;
	 
	 private String version_appr;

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

	public String getVersion_appr() {
		return version_appr;
	}

	public void setVersion_appr(String version_appr) {
		this.version_appr = version_appr;
	}

	
	
	 
	 
	 
}
