/*
 * Holds the logged-in user's session on the Application object, so every screen reads and writes
 * the same values through its getters and setters. The plain fields live only as long as the
 * process. The head image path alone comes from the local user_info table, read anew on each call
 * to getUser_head_path.
 */
package com.velrovo.obvidex.app;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrovo.obvidex.DB.ObvidexPersonSQLiteOpenhelper;

/**
 * 全局变量：当前登录用户的会话信息
 */
public class MyObviDexApplication extends Application {
	private String user_id;
	/**
	 * Stays false until a login screen sets it; the tests wait on this flag to know that login has
	 * finished.
	 */
	private boolean loginStatus = false;
	private String phone_num;
	private String nick_name;
	// 未设置时为空字符串，个人信息界面直接比较
	private String e_mail = "";
	private String gender = "";
	private String qq;
	private String isFisrt;
	private String password;
	private String userName;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public boolean isLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getE_mail() {
		return e_mail;
	}

	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setIsFisrt(String isFisrt) {
		this.isFisrt = isFisrt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 头像地址由登录时写入user_info表，从表中读取当前用户的那一条
	 */
	public String getUser_head_path() {
		String path = null;
		// Each call opens a new helper and a readable database, and this method closes only the
		// cursor.
		SQLiteDatabase database = new ObvidexPersonSQLiteOpenhelper(this).getReadableDatabase();
		Cursor cursor = database.rawQuery("select user_head_path from user_info where user_id = ?",
				new String[] { String.valueOf(user_id) });
		// When several rows share the user id, the last row the cursor returns is used; with none,
		// path stays null.
		if (cursor.moveToLast()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}
}
