/*
 * Holds one download record: game details inherited from Game plus download state such as status,
 * byte counts, percent, save path and APK file name. DownloadDBOperate maps these to and from
 * table columns. parse builds a record from a JSON object and derives the APK name and save path
 * from the download URL, and the overridden getItemBean returns the result of parse. The listener
 * is transient, so Java serialization of a record leaves it out.
 */
package com.telmelio.android.common.download;

import android.text.TextUtils;

import com.telmelio.android.common.model.Game;
import com.telmelio.android.common.utils.NumberUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class DownloadFile extends Game implements Serializable {

    /**
     * Stored in game_status, and update rewrites it together with the byte counts.
     */
    private int status;

    /** 暂停前的状态 */
    private int ntpStatus;

    /** 下载前 app 是否已存在的状态 */
    private int existStatus;

    /** 下载文件总长度*/
    private int totalLength;

    /** 已下载多少字节 */
    private int currentLength;

    /** 下载文件保存的地址*/
    private String savePath;


    /** 当前下载任务下载百分比 */
    private int percent;

    /** 缓存保存任务的apk名字 */
    private String apkName;

    /** 下载进度监听者 */
    private transient DownloadListener downloadListener;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNtpStatus() {
        return ntpStatus;
    }

    public void setNtpStatus(int ntpStatus) {
        this.ntpStatus = ntpStatus;
    }

    public int getExistStatus() {
        return existStatus;
    }

    public void setExistStatus(int existStatus) {
        this.existStatus = existStatus;
    }

    public int getTotalLength() {
        return totalLength;
    }

    /**
     * Lengths are int byte counts, so a size above 2,147,483,647 bytes cannot be held.
     */
    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(int currentLength) {
        this.currentLength = currentLength;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Not computed from the lengths in this class; whoever sets it chooses the value.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Kept only in memory: it is neither serialized nor written to the database, so records
     * rebuilt from either source have none.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /**
     * Used by DownloadDBOperate before it fills the fields from a cursor row.
     */
    public DownloadFile() {
    }

    /**
     * @param jsonObject
     * @return
     */
    public static DownloadFile parse(JSONObject jsonObject) {
        // Stays null for a null JSON object.
        DownloadFile file = null;
        if (jsonObject == null) {

        } else {
            file = new DownloadFile();
            // optString returns an empty string for a missing key, so these text fields are not
            // null after parse.
            file.setId(jsonObject.optString("id"));
            file.setName(jsonObject.optString("name"));
            String starCode = jsonObject.optString("starCode");
            // A starCode that NumberUtils does not accept becomes 0; only accepted strings reach
            // Float.parseFloat.
            if (NumberUtils.isNumber(starCode)) {
                file.setStarCode(Float.parseFloat(starCode));
            } else {
                file.setStarCode((float) 0);
            }
            file.setStarName(jsonObject.optString("starName"));
            file.setAndroidSize(jsonObject.optString("androidSize"));
            file.setAndroidIcon(jsonObject.optString("androidIcon"));
            file.setGameTypeName(jsonObject.optString("gameTypeName"));
            file.setGameTypeId(jsonObject.optString("gameTypeId"));
            file.setDownCount(jsonObject.optString("downCount"));
            file.setAndroidVersion(jsonObject.optString("androidVersion"));
            String code = jsonObject.optString("androidVersionCode");

            // A missing or empty version code is stored as "0".
            if (TextUtils.isEmpty(code)) code = "0";
            file.setAndroidVersionCode(code);
            // Read from the JSON key spelled androidPakageName.
            file.setAndroidPackageName(jsonObject.optString("androidPakageName"));
            file.setCompany(jsonObject.optString("company"));
            file.setEname(jsonObject.optString("ename"));

            file.setRunStatusCode(jsonObject.optString("runStatusCode"));
            file.setRunStatusName(jsonObject.optString("runStatusName"));

            String fileUrl = jsonObject.optString("androidApk");
            file.setAndroidApk(fileUrl);
            // Without a URL, the APK name and save path stay null.
            if (!TextUtils.isEmpty(fileUrl)) {
                String fileName = getFileNameFromUrl(fileUrl);
                file.setApkName(fileName);
                // For example, a URL ending in dl/game.apk gives the apkName game.apk and a
                // savePath of DOWN_PATH, the platform separator, then game.apk.
                file.setSavePath(DownloadParams.DOWN_PATH + File.separator + fileName);
            }
            file.setGradeAvg(jsonObject.optString("gradeAvg"));
            file.setCommentCount(jsonObject.optString("commentCount"));
        }
        return file;
    }

    /**
     * Keeps the text after the last '/'. For example, dl/a.apk gives the substring /a.apk, which
     * becomes a.apk once the slash is removed. Returns null for an empty URL or one without any
     * '/'.
     */
    private static String getFileNameFromUrl(String downLoadUrl) {

        String fileName = null;
        if (!TextUtils.isEmpty(downLoadUrl)
                && (-1 != downLoadUrl.lastIndexOf("/"))) {
            fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/"));
            fileName = fileName.replace("/", "");
        }

        return fileName;
    }

    @Override
    public Object getItemBean(JSONObject json) {

        // Returns parse(json), so a null object yields null.
        return parse(json);
    }

    @Override
    public String toString() {
        // Reads the inherited Game fields directly, then adds the download state and the
        // listener's own toString.
        return  "DownloadFile{" +
                "isShow=" + isShow +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", androidApk='" + androidApk + '\'' +
                ", androidIcon='" + androidIcon + '\'' +
                ", starCode=" + starCode +
                ", gameTypeName='" + gameTypeName + '\'' +
                ", gameTypeId='" + gameTypeId + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", androidVersionCode='" + androidVersionCode + '\'' +
                ", androidSize='" + androidSize + '\'' +
                ", downCount='" + downCount + '\'' +
                ", androidPakageName='" + androidPackageName + '\'' +
                ", runStatusCode='" + runStatusCode + '\'' +
                ", runStatusName='" + runStatusName + '\'' +
                ", company='" + company + '\'' +
                ", ename='" + ename + '\'' +
                "  status=" + status +
                ", totalLength=" + totalLength +
                ", currentLength=" + currentLength +
                ", savePath='" + savePath + '\'' +
                ", percent=" + percent +
                ", apkName='" + apkName + '\'' +
                ", downloadListener=" + downloadListener +
                '}';
    }
}
