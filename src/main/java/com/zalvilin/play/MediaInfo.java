/*
 * Holds one program-schedule entry as a serializable bean made mostly of string fields. Setting
 * the begin time string also derives beginMillisecond from it with the pattern yyyy-MM-dd HH:mm.
 * Equality and hashing depend on the begin time string alone, so entries with the same start, for
 * example in a hash set, count as one.
 */
package com.zalvilin.play;

import com.zalvilin.util.DateFormat;

import java.io.Serializable;
import java.util.Objects;

/**
 * * 节目单条目信息
 * */
public class MediaInfo implements Serializable {
	private static final long serialVersionUID = 796733462736235951L;
	private String tvName;// 节目名字
	private String tvId;// 节目id
	private String programTypeCode;//节目类型
	private int programId;//节目对应的id
	private String begintime;//yyyy-MM-dd HH:mm  开始时间
	private long beginMillisecond;//时间转long后的开始时间
	private String endtime;//结束时间
	private String progra_name;// 当前节目名
	private String play_url;
	private String imgUrl;
	private String duration;
	private String lastPlayPosition;//上一次观看到的位置处
	/**
	 * Appended by getPlay_url to every URL it returns.
	 */
	private static final String versionParams = "";
	
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		// Parsed before the string is stored. setBeginMillisecond can later overwrite the derived
		// value, after which the two fields need not agree.
		beginMillisecond = DateFormat.stringToLong(begintime, "yyyy-MM-dd HH:mm");
		this.begintime = begintime;
	}
	public void setBeginMillisecond(long beginMillisecond) {
		this.beginMillisecond = beginMillisecond;
	}
	public long getBeginMillisecond() {
		return beginMillisecond;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getProgra_name() {
		return progra_name;
	}
	public void setProgra_name(String progra_name) {
		this.progra_name = progra_name;
	}
	public String getLastPlayPosition() {
		return lastPlayPosition;
	}
	public void setLastPlayPosition(String lastPlayPosition) {
		this.lastPlayPosition = lastPlayPosition;
	}
	public String getPlay_url() {
		// Appends versionParams to the stored URL; string concatenation turns a null play_url into
		// the text "null".
		return play_url + versionParams;
	}
	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}
	public String getTvId() {
		return tvId;
	}
	public void setTvId(String tvId) {
		this.tvId = tvId;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getTvName() {
		return tvName;
	}
	public void setTvName(String tvName) {
		this.tvName = tvName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaInfo)) {
			return false;
		}
		MediaInfo info = (MediaInfo) o;
		// All other fields are ignored. Two entries whose begintime is equal, or null in both,
		// compare equal even if their names and URLs differ.
		return Objects.equals(begintime, info.getBegintime());
	}
	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal entries get equal hashes; a
		// null begintime hashes to 0.
		return Objects.hashCode(begintime);
	}
	public int getProgramId() {
		return programId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public String getProgramTypeCode() {
		return programTypeCode;
	}
	public void setProgramTypeCode(String programTypeCode) {
		this.programTypeCode = programTypeCode;
	}
	
}
