/*
 * Loads URL settings into Config and keeps a refreshed copy as app.config in the app's private
 * files directory. updateAppCfg first tries that internal file; if it is new, empty or unreadable,
 * the bundled asset of the same name is used instead. Then a callback is registered that writes
 * any JSON received from MFConfigService over the internal file, and an update is requested.
 * innerJsonFile is set by the internal read and used later by that callback, so the read must come
 * before updateAppInnerFile. Config can be filled from the internal file, the asset, or the remote
 * update.
 */
package com.telmelio.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.common.android.utils.FileUtils;

import com.velrelin.android.basic.config.MFConfigListener;
import com.velrelin.android.basic.config.MFConfigService;
import com.telmelio.android.common.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOnlineUtils {
	/**
	 * Set during the internal read; the callback writes only while it is non-null and the file
	 * exists.
	 */
	private static File innerJsonFile;
	
	public static void updateAppCfg(Context ctx) {
		if (ctx == null)
			return;
		
		//获取app.config内的url配置
		if (!getUrlCfgFromAppInnerFile(ctx)) {
			getUrlCfgsFromAssets(ctx);
		}
		
		//更新app.config内的url配置
		updateAppInnerFile(ctx);
		
		
	} 
	
	/**
	 * 
	 * @Title:getUrlCfgFromAppInnerFile
	 * @Description:读取内部存储app.config文件 - 获取URL
	 * @param ctx
	 * @return
	 * @return:boolean
	 */
	private static boolean getUrlCfgFromAppInnerFile(Context ctx) {
		String innerJsonFilePath = ctx.getFilesDir().getPath().toString();
		innerJsonFile = new File(innerJsonFilePath + "/app.config");
		if (!innerJsonFile.exists()) {
			try {
				// Creating the empty file now lets the later callback write into it, since that
				// write requires exists().
				innerJsonFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			InputStream in = null;
			try {
				in = new FileInputStream(innerJsonFile);
				if (in != null) {
					//读取内部存储中的app.config文件
					String appInnerJsonStr = FileUtils.readTextInputStream(in);
					// An empty file returns false so the asset defaults get loaded; the finally
					// block still closes the stream.
					if (appInnerJsonStr.equals(""))
						return false;
					
					//将app.config信息转换成Map
					Map<String, String> appInnerJsonMap = jsonToMap(appInnerJsonStr);
					//保存
					Config.setUrlConfigMap(appInnerJsonMap);
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * 
	 * @Title:updateAppInnerFile
	 * @Description:更新app.config文件
	 * @param ctx
	 * @return:void
	 */
	private static void updateAppInnerFile(Context ctx) {
		MFConfigService updateCfg = MFConfigService.getInstance();
		// The callback is registered before updateConfig starts the fetch; received JSON replaces
		// the file and is read back on the next call.
		updateCfg.setOnReceiveJSON(new MFConfigService.OnReceiveJson() {
			
			@Override
			public void onReceive(String json) {
				//更新配置文件
				try {
					if (innerJsonFile != null && innerJsonFile.exists() && json != null) {
						FileUtils.writeTextFile(innerJsonFile, json);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		updateConfig(ctx);
	}
	
	/**
	 * 
	 * @Title:getUrlCfgsFromAssets
	 * @Description:读取Assets文件夹中的app.config文件 -- URL 恢复默认
	 * @param context
	 * @return:void
	 */
	private static void getUrlCfgsFromAssets(Context context){
		InputStream in = null;
		try{
			//读取配置文件
			in = context.getAssets().open("app.config");
			if (in != null) {
				String jsonStr = FileUtils.readTextInputStream(in);
				//将app.config信息转换成Map
				Map<String, String> keyUrlMap = jsonToMap(jsonStr);
				Config.setUrlConfigMap(keyUrlMap);
			}
		} catch (Exception e) {
			// A missing asset or a read failure falls back to requesting the remote config
			// directly.
			e.printStackTrace();
			updateConfig(context);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @Title:jsonToMap
	 * @Description: isJson --> Map key-value 
	 * @param jsonStr
	 * @return
	 * @return:Map<String,String>
	 */
	private static Map<String, String> jsonToMap(String jsonStr) {
		// Null, empty or invalid JSON yields null. {"a":"u","b":1} becomes {a="u", b="1"}, because
		// optString turns each value into text.
		if (jsonStr == null || jsonStr.equals("")) 
			return null;
		
		//JSON字符串转换Json对象 
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (jsonObj == null) 
			return null;
		
		Map<String, String> keyUrlMap = new HashMap<String, String>();
		
		Iterator<String> iter = jsonObj.keys();
		String key = "";
		String value = "";
		while (iter.hasNext()) {
			key =  iter.next();
			if (key != null) {
				value = jsonObj.optString(key);
			} else {
				value = null;
			}
			
			if (key != null && value != null) {
				keyUrlMap.put(key, value);
			}
		}
		
		return keyUrlMap;
	}
	
	/**
	 * 
	 * @Title:updateConfig()
	 * @Description:更新Config
	 * @return:void
	 */
	private static void updateConfig(Context context) {
		 // onReceived replaces the Config map; onFailed and onChanged do nothing, so a failed
		 // update keeps whatever map was already loaded.
		 MFConfigService configService = MFConfigService.getInstance();
         configService.updateConfig(context, new MFConfigListener() {

			@Override
			public void onReceived(Context receivedContext, Map<String, String> receiveMap) {
				 //结果回调，receiveMap为结果Map
				Config.setUrlConfigMap(receiveMap);
			}

			@Override
			public void onFailed(Context failedContext) {
			}

			@Override
			public void onChanged(Context changedContext, Map<String, String> changedMap) {
			}
					
		});
	}

}
