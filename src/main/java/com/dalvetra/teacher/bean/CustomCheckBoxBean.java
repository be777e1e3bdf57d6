/*
 * Mutable holder for a name, two data strings and two boolean flags, accessed through getters and
 * setters. The class declares Parcelable.
 */
package com.dalvetra.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomCheckBoxBean implements Parcelable {

	private String nam;
	private String bdData;
	private String lkData;
	private boolean isBd;
	private boolean isLk;

	public String getNam() {
		return nam;
	}

	public void setNam(String nam) {
		this.nam = nam;
	}

	public String getBdData() {
		return bdData;
	}

	public void setBdData(String bdData) {
		this.bdData = bdData;
	}

	public String getLkData() {
		return lkData;
	}

	public void setLkData(String lkData) {
		this.lkData = lkData;
	}

	public boolean isBd() {
		return isBd;
	}

	public void setBd(boolean isBd) {
		this.isBd = isBd;
	}

	public boolean isLk() {
		return isLk;
	}

	public void setLk(boolean isLk) {
		this.isLk = isLk;
	}

	/**
	 * Returning 0 declares that the parcel contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
