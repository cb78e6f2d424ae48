/*
 * Mutable holder for an app version record: name, comm string, OS, download URL, file size and a
 * Compulsory int. Several accessor names differ from their fields; for example, setVersionComm
 * writes varComm and setVersionOs writes os.
 */
package com.pellator.traverclient.data;

public class VersionInfo {
	private String verName;
	private String varComm;
	private String os;
	private int Compulsory;

	public void setCompulsory(int val) {
		this.Compulsory = val;
	}

	public int getCompulsory() {
		return this.Compulsory;
	}

	private String downloadUrl;
	private int fileSize;

	public void setVersionName(String val) {
		this.verName = val;
	}

	public String getVersionName() {
		return this.verName;
	}

	public void setVersionComm(String val) {
		this.varComm = val;
	}

	public String getVersionComm() {
		return this.varComm;
	}

	public void setVersionOs(String val) {
		this.os = val;
	}

	public String getVersionOs() {
		return this.os;
	}

	public void setVersionDownLoadUrl(String val) {
		this.downloadUrl = val;
	}

	public String getVersionDownLoadUrl() {
		return this.downloadUrl;
	}

	/**
	 * fileSize is an int with no unit given here; it stays 0 until set.
	 */
	public void setFileSize(int val) {
		this.fileSize = val;
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public VersionInfo() {

	}
}
