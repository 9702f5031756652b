/*
 * A plain serializable record of one recording file, filled by its finder and read by
 * AllVideoCheckActivity for the row text and the playback path.
 */
package com.galtelor.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One recording found on the phone (IP_CAMERA/VIDEO/&lt;did&gt;!&lt;time&gt;.avi). It travels to
 * AllVideoCheckActivity inside an Object[] extra, hence Serializable.
 */
public class MovieInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String displayName; // 文件名
	private String path; // 完整路径
	/**
	 * Must be set before the record reaches AllVideoCheckActivity, which formats it as yyyy-MM-dd
	 * HH:mm:ss for every row.
	 */
	private Date date; // 修改时间
	private String did; // 摄像头DID
	private String videoName; // "!"之后的部分
	/**
	 * Shown as it is inside the video_file_size string.
	 */
	private String size; // 文件大小, 如 "12KB"

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
