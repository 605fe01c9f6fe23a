/*
 * Keeps the endpoint URLs and the mutable app credentials for the supported networks, plus two
 * helpers: one looks up a resource id by name and one signs request parameters. The credential
 * fields are shared static state. MFSnsSSOLogin reads the Sina and Tencent keys when a login
 * starts, so init must run for a platform before that platform's login. getSignature turns a
 * parameter map into one string and hashes it, with no other state than the Renren secret field.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MFSnsConfig {
	
	/**
	 * Endpoints for posting and reading user info are package-private, while the authorize URLs
	 * below are public so code in other packages can build login pages.
	 */
	static final String ADD_URL_SINA = "https://api.weibo.com/2/statuses/update.json";//sina
	static final String ADD_PIC_URL_SINA = "https://upload.api.weibo.com/2/statuses/upload.json";//sina
	static final String ADD_URL_TECENT2 = "https://graph.qq.com/t/add_t";//qq微博
	static final String ADD_PIC_URL_TECENT2 = "https://graph.qq.com/t/add_pic_t";//qq微博
	static final String ADD_SHARE_QZONE = "https://graph.qq.com/share/add_share";//qzone
	static final String ADD_URL_QZONE = "https://graph.qq.com/t/add_t";//qzone
	static final String ADD_PIC_URL_QZONE = "https://graph.qq.com/t/add_pic_t";//qzone
	static final String USER_INFO_URL_SINA = "https://api.weibo.com/2/users/show.json";//sina
	static final String GET_OPENID_URL = "https://graph.qq.com/oauth2.0/me";//qq
	static final String USER_INFO_URL_TECENT2 = "https://graph.qq.com/user/get_info";//qq微博
	static final String USER_INFO_URL_QZONE = "https://graph.qq.com/user/get_simple_userinfo";//qzone
	public static final String AUTHORIZE_URL_SINA = "https://api.weibo.com/oauth2/authorize";//sina
	public static final String AUTHORIZE_URL_TECENT2 = "https://graph.z.qq.com/moc2/authorize";//qq
	public static final String AUTHORIZE_URL_QZONE = "https://graph.qq.com/oauth2.0/authorize";//qzone
	public static final String AUTHORIZE_URL_RENREN = "https://graph.renren.com/oauth/authorize";//renren
	
	/**
	 * Global credentials that are empty until init or a direct assignment replaces them; the
	 * Weixin and Renren entries start as null, and init never sets them.
	 */
	public static String CONSUMER_KEY_SINA = "";
	public static String CONSUMER_KEY_TECENT = "";
	public static String CONSUMER_WEIXIN_APPID;
	public static String CONSUMER_KEY_QZONE = "";
	public static String CONSUMER_KEY_RENREN;
	public static String CONSUMER_SECRET_RENREN;
	public static String CONSUMER_REDIRECT_URL_SINA = "";
	public static String CONSUMER_REDIRECT_URL_TECENT = "";
	public static String CONSUMER_REDIRECT_URL_QZONE = "";
	public static String CONSUMER_REDIRECT_URL_RENREN = "http://graph.renren.com/oauth/login_success.html";
	
	public static boolean NIGHTMODE = false;

	/**
	 * Stores the key and redirect URL for one platform constant; any other type, Renren included,
	 * leaves every field unchanged, and a second call for the same platform overwrites the first.
	 */
	public static void init(String appId, String redirectUrl, int type){
		switch (type){
			case MFSnsService.PLATFORM_SINA_WEIBO:
				CONSUMER_KEY_SINA = appId;
				CONSUMER_REDIRECT_URL_SINA = redirectUrl;
				break;
			case MFSnsService.PLATFORM_QQ_WEIBO:
				CONSUMER_KEY_TECENT = appId;
				CONSUMER_REDIRECT_URL_TECENT = redirectUrl;
				break;
			case MFSnsService.PLATFORM_QQ_QZONE:
				CONSUMER_KEY_QZONE = appId;
				CONSUMER_REDIRECT_URL_QZONE = redirectUrl;
				break;
		}
	}

	/**
	 * 通过反射从应用的R类中获取资源ID
	 * 
	 * @return 资源ID，获取失败时为0
	 */
	public static int getIdByReflection(Context context, String className,
			String fieldName) {
		// Builds the nested resource class name from the app package, e.g. package com.example and
		// className "anim" give com.example.R$anim, then reads the named public field.
		int id = 0;

		try {
			String PACKAGE_NAME = context.getPackageName();
			Class<?> cs = Class.forName(PACKAGE_NAME + ".R$" + className);

			Field field = cs.getField(fieldName);

			// For a static field the object passed to getInt is ignored, so passing the name
			// string works; an instance field would throw IllegalArgumentException, which is
			// caught below.
			id = field.getInt(fieldName);
		} catch (ClassNotFoundException e) {
			// Each failure only prints its stack trace, so callers must treat a result of 0 as not
			// found.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return id;
	}
	
	/**
	 * Joins each pair as key=value, sorts, concatenates with no separators, appends the Renren
	 * secret and returns the MD5 as hex; e.g. {b=2, a=1} with secret s hashes "a=1b=2s".
	 */
	public static String getSignature(Map<String, String> param){
		List<String> tempStringList=new ArrayList<String>(param.size());
		Iterator<Entry<String, String>> iter = param.entrySet().iterator();
		 while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();		
		    tempStringList.add(entry.getKey()+"="+entry.getValue());
		 }
		// Order comes from sorting the joined pair strings, so the map's own iteration order never
		// affects the signature.
		Collections.sort(tempStringList);
		StringBuffer sbtemStr=new StringBuffer();
		for(String str:tempStringList){
			sbtemStr.append(str);
		}	
		sbtemStr.append(CONSUMER_SECRET_RENREN);
	    String signature=null;
	    try {
			   	MessageDigest algorithm = MessageDigest.getInstance("MD5");
			   	try {
			   		 StringBuffer   sb   =   new   StringBuffer();   
			   		// Each byte becomes two lowercase hex digits, high nibble first, so the
			   		// 16-byte digest gives 32 characters; byte 0x0A yields "0a" and keeps the
			   		// leading zero.
			   		byte []b1=algorithm.digest(sbtemStr.toString().getBytes("UTF-8"));
					for(byte b : b1){
						sb.append(Integer.toHexString ((b & 0xf0) >>> 4 ));
						sb.append(Integer.toHexString(b & 0xf));
					}
					signature = sb.toString();
			   	} catch (UnsupportedEncodingException e) {
			   		  StringBuffer   sb   =   new   StringBuffer();
				   	  // Same hex encoding, but over the bytes of the platform default charset.
				   	  byte []b1=algorithm.digest(sbtemStr.toString().getBytes());
						for(byte b : b1){
							sb.append(Integer.toHexString ((b & 0xf0) >>> 4 ));
							sb.append(Integer.toHexString(b & 0xf));
						}
						signature = sb.toString();
			   	}
			   	
	    }catch (NoSuchAlgorithmException e) {
				// Returns null when MD5 is unavailable, so callers must handle a null signature.
				e.printStackTrace();
				signature = null;
		}    
	   return signature;
	}
}
