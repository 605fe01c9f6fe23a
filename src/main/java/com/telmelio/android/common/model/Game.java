/*
 * A base bean for game rows. It does not implement getItemBean, so each concrete subclass supplies
 * the JSON parsing and fills the protected fields directly or through the setters. Every field is
 * a String except starCode (float) and isShow (boolean). None is transient, so a serialized game
 * carries its open-panel state along with its data. Several fields have a setter but no getter
 * here (starName, gameTypeId, company, ename, runStatusCode, runStatusName, gradeAvg and
 * commentCount), so this class never reads them back.
 */
package com.telmelio.android.common.model;

import java.io.Serializable;

/**
 * A game as listed by the server. Subclasses build themselves from JSON through getItemBean.
 */
public abstract class Game implements BeanInterface, Serializable {

	/**
	 * Whether the row's extra panel is open in a list; kept on the bean so it survives row reuse.
	 */
	public boolean isShow;

	protected String id;

	protected String name;

	/**
	 * The only numeric data field; any text-to-number conversion is left to whoever sets it.
	 */
	protected float starCode;

	protected String starName;

	protected String androidSize;

	protected String androidIcon;

	protected String gameTypeName;

	protected String gameTypeId;

	/**
	 * Kept as text as received, so it can be shown without formatting.
	 */
	protected String downCount;

	protected String androidVersion;

	/**
	 * Stored as a String, so any version comparison must parse it first.
	 */
	protected String androidVersionCode;

	/**
	 * Spelled in full here, unlike the detail bean's androidPakageName, so code that copies
	 * between the two must map the names by hand.
	 */
	protected String androidPackageName;

	protected String company;

	protected String ename;

	protected String runStatusCode;

	protected String runStatusName;

	protected String androidApk;

	protected String gradeAvg;

	protected String commentCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getStarCode() {
		return starCode;
	}

	public void setStarCode(float starCode) {
		this.starCode = starCode;
	}

	public void setStarName(String starName) {
		this.starName = starName;
	}

	public String getAndroidSize() {
		return androidSize;
	}

	public void setAndroidSize(String androidSize) {
		this.androidSize = androidSize;
	}

	public String getAndroidIcon() {
		return androidIcon;
	}

	public void setAndroidIcon(String androidIcon) {
		this.androidIcon = androidIcon;
	}

	public String getGameTypeName() {
		return gameTypeName;
	}

	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}

	public void setGameTypeId(String gameTypeId) {
		this.gameTypeId = gameTypeId;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getAndroidVersionCode() {
		return androidVersionCode;
	}

	public void setAndroidVersionCode(String androidVersionCode) {
		this.androidVersionCode = androidVersionCode;
	}

	public String getAndroidPackageName() {
		return androidPackageName;
	}

	public void setAndroidPackageName(String androidPackageName) {
		this.androidPackageName = androidPackageName;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setRunStatusCode(String runStatusCode) {
		this.runStatusCode = runStatusCode;
	}

	public void setRunStatusName(String runStatusName) {
		this.runStatusName = runStatusName;
	}

	public String getAndroidApk() {
		return androidApk;
	}

	public void setAndroidApk(String androidApk) {
		this.androidApk = androidApk;
	}

	public void setGradeAvg(String gradeAvg) {
		this.gradeAvg = gradeAvg;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

}
