/*
 * Builds a query from optional filters: gameId and typeId when non-empty, and the package and
 * version lists joined with commas. The parameter text, which may be empty, is then passed to
 * MD5.signParamString and appended after ?.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

import java.util.List;

public class AppTerminalReq extends RequestModel {

	private String gameId;
	
	private String typeId;
	
	private List<String> packageNameList;
	
	private List<Integer> versionList;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		if(gameId != null && (!"".equals(gameId))){
			buffer.append("gameId=" + gameId);
		}
		if(typeId != null && (!"".equals(typeId))){
			// An & is added only when an earlier parameter exists, so typeId alone gives
			// typeId=... with no leading separator.
			buffer.append((buffer.length() > 0 ? "&" : "") + "typeId=" + typeId);
		}
		if(packageNameList != null && (!packageNameList.isEmpty())){
			StringBuffer sb = new StringBuffer(); 
			for (String packageName : packageNameList) {
				sb.append(packageName + ",");
			}
			String temp = sb.toString();
			// Every name was followed by a comma, so dropping the last character removes only the
			// trailing one: [a.b, c.d] becomes a.b,c.d. The non-empty check guarantees at least
			// one character here.
			temp = temp.substring(0, temp.length()-1);
			buffer.append((buffer.length() > 0 ? "&" : "") + "package=" + temp);
		}
		if(versionList != null && (!versionList.isEmpty())){
			StringBuffer sb = new StringBuffer(); 
			// Unboxing each Integer throws NullPointerException on a null element.
			for (int versionCode : versionList) {
				sb.append(versionCode + ",");
			}
			String temp = sb.toString();
			temp = temp.substring(0, temp.length()-1);
			buffer.append("&version=" + temp);
		}
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public List<String> getPackageNameList() {
		return packageNameList;
	}

	public void setPackageNameList(List<String> packageNameList) {
		this.packageNameList = packageNameList;
	}

	public List<Integer> getVersionList() {
		return versionList;
	}

	public void setVersionList(List<Integer> versionList) {
		this.versionList = versionList;
	}

}
