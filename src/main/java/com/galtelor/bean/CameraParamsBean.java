/*
 * Holds one camera's state as plain fields with getters and setters and no checks. The adapters
 * and screens read and write it directly, so a changed value shows only after the list holding it
 * is refreshed.
 */
package com.galtelor.bean;

import android.graphics.Bitmap;

/**
 * One saved camera as the screens show it: login details, connection status and mode, thumbnail,
 * selection in the edit list, and the recording and picture counts of the video and picture tabs.
 */
public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;
	/**
	 * VideoActivityAdapter treats 2 as online and every other value as offline.
	 */
	private int status;
	private int mode;
	/**
	 * Null makes the picture and video adapters show default_pic.
	 */
	private Bitmap bmp;
	private int subID;
	private boolean authority;
	/**
	 * Drives the edit list's check box; CameraEditAdapter reads it afresh for every row.
	 */
	private boolean selected;
	/**
	 * sum holds the video tab's recording count, and sum_pic holds the picture tab's picture
	 * count.
	 */
	private int sum;
	private int sum_pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public void setSubID(int subID) {
		this.subID = subID;
	}

	public void setAuthority(boolean authority) {
		this.authority = authority;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getSum_pic() {
		return sum_pic;
	}

	public void setSum_pic(int sum_pic) {
		this.sum_pic = sum_pic;
	}
}
