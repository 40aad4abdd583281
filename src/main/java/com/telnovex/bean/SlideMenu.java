/*
 * One row of SlideMenu_table, mapped by afinal's FinalDb, holding one side-menu button's show
 * type, id, name, URL and icon.
 */
package com.telnovex.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 侧边栏按钮（GetLeftMenu 的 contents）
 */
@Table(name="SlideMenu_table")
public class SlideMenu {
	/**
	 * code is the table's primary-key column, so two buttons with the same code map to one row.
	 * The string Id is a separate, ordinary column.
	 */
	@Id(column="code")
	private int code;
	private String ShowType;
	private String Id;
	private String Name;
	private String Url;
	private String Icon;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getShowType() {
		return ShowType;
	}
	public void setShowType(String showType) {
		ShowType = showType;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
}
