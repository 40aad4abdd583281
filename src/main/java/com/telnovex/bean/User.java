/*
 * A member record stored in User_table through afinal's FinalDb and looked up by its userid
 * column. It is Serializable, so MeActivity can pass the whole record in an Intent to the profile
 * screen.
 */
package com.telnovex.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 会员资料（GetData 的 data），按 userid 存库
 */
@Table(name="User_table")
public class User implements Serializable {
	/**
	 * An int id, separate from the string userid used for lookups.
	 */
	private int id;
	/**
	 * userid has a setter but no getter here. MeActivity reaches it through the column name in its
	 * where clause.
	 */
	private String userid;
	private String nick;
	private String photo;
	private String logincode;
	private String sex;
	private String email;
	private String mobi;
	private String name;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getLogincode() {
		return logincode;
	}
	public void setLogincode(String logincode) {
		this.logincode = logincode;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobi() {
		return mobi;
	}
	public void setMobi(String mobi) {
		this.mobi = mobi;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
