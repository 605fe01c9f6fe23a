/*
 * Keeps gift records in the local table "book_gift_sync_table" and sends signed requests to a gift
 * server. The DB helpers read, insert, update and delete rows keyed by "id" through DataBaseUtils.
 * The five listener-based calls (book, cancel booking, obtain, renew, cancel renewal) each follow
 * the same path. They check their arguments, show a WaitDialog, put the request params and build
 * an MD5-signed string, then post through postHttp with a session cookie. The JSON reply is sorted
 * into onSuccess, onFailure or onError. When the listener is null, these calls do nothing at all.
 */
package com.telmelio.android.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.widget.dialog.WaitDialog;
import com.telmelio.android.gift.GiftJpushTagUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftUtils {

	/** <b>Key used to sign gift requests</b> */
	private static final String GIFT_APP_KEY = "YOUR_GIFT_APP_KEY";

	/**
	 * Carries the renewal record id in unRenewGift; it is the same text as RESULT_KEY_RENEW_ID, so
	 * the value renewGift returns can be passed straight back.
	 */
	private static final String REQUEST_KEY_RECORD_RENEW_ID = "gameBookId";
	/** <b>Request key: unique device id of the user</b> */
	private static final String REQUEST_KEY_PHONE_ID = "phoneId";
	/** <b>Request key: signature</b> */
	private static final String REQUEST_KEY_SIGN = "sign";
	/** <b>Request key: method name</b> */
	private static final String REQUEST_KEY_METHOD = "method";
	/**
	 * Sent by the booking, obtaining and renewing calls to identify the gift card.
	 */
	private static final String REQUEST_KEY_CARD_ID = "cardId";
	/**
	 * Sent only by unRecordBookGift; it has the same name as RESULT_KEY_RECORD_BOOK_ID, which a
	 * successful booking returns.
	 */
	private static final String REQUEST_KEY_RECORD_BOOK_ID = "recordBookId";
	
	/** <b>Method value: book</b> */
	private static final String REQUEST_VALUE_METHOD_RECORD_BOOK = "book";
	/** <b>Method value: cancel a booking</b> */
	private static final String REQUEST_VALUE_METHOD_UN_RECORD_BOOK = "cancle";
	
	/**
	 * <br><br><b>Checks whether a gift is stored in the local database</b><p></p><p></p>
	 * @param giftID id of the gift
	 * @return true if the gift exists in the local database
	 */
	public static boolean isGiftInDB(String giftID){
		// Blank or whitespace-only ids answer false without querying the table.
		if(giftID==null||giftID.trim().isEmpty()){
			return false;
		}
		return DataBaseUtils.isExistInDB("book_gift_sync_table",
				"id",giftID);
	}
	
	/**
	 * <br><br><b>Deletes a gift from the local database</b><p></p><p></p>
	 * @param giftID id of the gift
	 * @return true if the delete was issued
	 */
	public static boolean deleteAGift(String giftID){
		boolean delete=false;
		// Only null is rejected, so an empty id still issues a delete. The true result only means
		// the statement ran, not that a row existed.
		if(giftID!=null){
			// sqlEscapeString quotes the id and doubles inner quotes, so ab'c becomes 'ab''c' in
			// the where clause.
			DataBaseUtils.deleteRow("book_gift_sync_table", "id"+"="+DatabaseUtils.sqlEscapeString(giftID));
			delete=true;
		}
		return delete;
	}
	
	/**
	 * <br><br><b>Reads a gift from the local database</b><p></p><p></p>
	 * @param giftID id of the gift
	 * @return the gift parsed from the stored row
	 */
	public static MyGift getAGiftFromDB(String giftID){
		// Blank ids return null without querying.
		if(giftID==null||giftID.trim().isEmpty()){
			return null;
		}
		Map<String,Object> where=new HashMap<String, Object>();
		where.put("id", giftID);
		JSONObject data=DataBaseUtils.getARowDataFromDB("book_gift_sync_table", where);
		return MyGift.parse(data);
	}
	
	/**
	 * <br><br><b>Inserts a gift into the local database</b><p></p><p></p>
	 * @param gift the gift
	 * @return true if the insert succeeded
	 */
	public static boolean insertAGiftIntoDB(MyGift gift){
		boolean insert=false;
		if(gift!=null){
			// Values are passed by position rather than by column name, so this order (id, status,
			// cardCode) must stay aligned with the table's columns.
			Object[] data={gift.getId(),gift.getStatus(),gift.getCardCode()};
			try{
				// Any exception thrown by the insert is turned into a false result instead of
				// being propagated.
				DataBaseUtils.insert("book_gift_sync_table", data);
				insert=true;
			}catch(Exception e){
				insert=false;
			}
		}
		return insert;
	}
	
	/**
	 * <br><br><b>Updates a gift in the local database</b><p></p><p></p>
	 * @param gift the gift
	 * @return true if the update succeeded
	 */
	public static boolean updateAGift(MyGift gift){
		boolean update=false;
		if(gift!=null){
			// Only status and cardCode are rewritten; id serves as the match key and is left
			// unchanged.
			ContentValues cv=new ContentValues();
			cv.put("status", gift.getStatus());
			cv.put("cardCode", gift.getCardCode());
			try{
				// String.valueOf accepts whatever type getId returns before the value is escaped
				// and quoted.
				DataBaseUtils.upDateRow("book_gift_sync_table", cv, "id"+"="+DatabaseUtils.sqlEscapeString(String.valueOf(gift.getId())));
				update=true;
			}catch(Exception e){
				update=false;
			}
		}
		return update;
	}
	
	/**
	 * Checks whether the current time lies within the period "yyyy/MM/dd~yyyy/MM/dd",
	 * counted from one day after the start date.
	 */
	public static boolean isGiftCanObtain(String period){
		boolean canObtain=true;
		if(period==null||period.isEmpty()){
			canObtain=false;
		}else{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
			Date today=new Date();
			String tempString=period;
			// Both the ASCII "~" and the fullwidth "～" separate the two dates. Any text that does
			// not split into exactly two parts gives false.
			String[] temp=tempString.split("[~～]");
			if(temp!=null&&temp.length==2){
				String startDate=temp[0];
				String endDate=temp[1];
				if(startDate!=null&&endDate!=null){
					try{
						// Each parsed date is local midnight of that day, and a part that fails to
						// parse drops to the catch and gives false.
						Date startDat=sdf.parse(startDate);
						// 1000*60*60*24 is 86,400,000 ms and fits in an int. For start day S and
						// end day E, the gift is obtainable only when now is strictly after
						// midnight of S+1 and strictly before midnight of E. Both bounds are
						// exclusive, so the whole of day E is excluded.
						Date startday=new Date(startDat.getTime()+1000*60*60*24);
						Date endDay=sdf.parse(endDate);
						if(today.after(startday)&&today.before(endDay)){
							canObtain=true;
						}else{
							canObtain=false;
						}
					}catch(ParseException e){
						canObtain=false;
					}
				}else{
					canObtain=false;
				}
			}else{
				canObtain=false;
			}
		}
		return canObtain;
	}

	/**
	 * <br><br><b>Notifies the gift server after a successful login</b><p></p>
	 */
	public static void onLoginSuccess(Context context){
		// A null context sends nothing.
		if(context!=null){
			RequestParams requestParams=new RequestParams();
			requestParams.put(REQUEST_KEY_PHONE_ID, Env.mofangDevId);
			// Only phoneId is signed. Any "&sign=" text is removed from the signer's output, so
			// the bare value goes under the sign key.
			String sign=MD5.signParamString(GIFT_APP_KEY, requestParams.toString()).replace("&sign=", "");
			requestParams.put(REQUEST_KEY_SIGN, sign);
			// Both handlers only call their super methods, so the server reply is not used.
			postHttp(context, Interface.GIFT_LOGIN_SUCCESS_SYNC, requestParams, new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
				}
				
			});
		}
	}
	
	/**
	 * <br><b>Books a gift</b><p></p><p></p>
	 * @param context
	 * @param cardId id of the gift card (required)
	 * @param onGiftOperateListener
	 */
	public static void recordBookGift(final Context context,
			String cardId,
			final OnGiftOperateListener onGiftOperateListener){
		// A null listener means no request and no callback.
		if(onGiftOperateListener!=null){
			
			// Bad arguments are reported at once, before any dialog is shown or request is sent.
			if(context!=null&&cardId!=null&&(!cardId.isEmpty())){
					
					// Precondition: context must really be a BaseActivity, or this cast throws
					// ClassCastException.
					final WaitDialog dialog=new WaitDialog((BaseActivity)context);
					// Each handler path cancels this dialog before it notifies the listener.
					dialog.show("正在处理", true, null);
					RequestParams requestParams=new RequestParams();
					requestParams.put(REQUEST_KEY_METHOD, REQUEST_VALUE_METHOD_RECORD_BOOK);
					requestParams.put(REQUEST_KEY_CARD_ID, cardId);
					requestParams.put(REQUEST_KEY_PHONE_ID, Env.mofangDevId);
					// The signature covers only this string, built in the fixed order cardId,
					// phoneId, method. It is separate from requestParams, so the two must be kept
					// in step by hand.
					String vertifyString="cardId="+cardId+"&"+REQUEST_KEY_PHONE_ID+"="+Env.mofangDevId+"&"+REQUEST_KEY_METHOD+"="+REQUEST_VALUE_METHOD_RECORD_BOOK; 
					String sign=MD5.signParamString(GIFT_APP_KEY, vertifyString);
					// Every "&" in the signed text becomes "?", and the result is appended to the
					// endpoint as its query string.
					String url=Interface.GIFT_RECORD_BOOK_GIFT+sign.replace("&", "?");
					postHttp(context, url, requestParams, new AsyncHttpResponseHandler(){

						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							// Reports ERROR_CODE_NET (-11) for any transport failure.
							onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_NET);
						}

						@Override
						public void onSuccess(String content) {
							
							// The event is logged on every HTTP success, before the body is
							// checked, so it also counts replies whose code is not 1.
							Mofang.onEvent(context, "pack_operate", "预约礼包");
							
							dialog.cancel();
							try{
								// An empty or non-object body gives null and malformed JSON
								// throws; both paths end in onSuccess(null). Callers must
								// therefore accept a null bundle.
								JSONObject result=parseJson(content);
								if(result!=null){
									if(isOperateSuccess(result)){
										String[] keys={OnGiftOperateListener.RESULT_KEY_MSG,
												OnGiftOperateListener.RESULT_KEY_RECORD_BOOK_ID,OnGiftOperateListener.RESULT_KEY_TAG};
										// The bundle holds message, recordBookId and tag as
										// strings, but only the ones present in the reply.
										Bundle resultBundle=parseResultBundle(keys, result);
										onGiftOperateListener.onSuccess(resultBundle);
										
										// The tag is registered after the listener's onSuccess
										// returns. A missing tag reads as "" through optString.
										GiftJpushTagUtils.setTag(context, result.optString(OnGiftOperateListener.RESULT_KEY_TAG));
									}else{
										// Passes the server's "message", or "" if it is missing.
										onGiftOperateListener.onFailure(parseMessage(result));
									}
								}else{
									onGiftOperateListener.onSuccess(null);
								}
								
							}catch(JSONException e){
								onGiftOperateListener.onSuccess(null);
							}
						}
						
					});
			}else{
				onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_ARGUMENT);
			}
		}
	}
	
	/**
	 * <br><b>Cancels a gift booking</b><p></p><p></p>
	 * @param context
	 * @param recordBookId
	 * @param onGiftOperateListener
	 */
	public static void unRecordBookGift(final Context context,
			String recordBookId,
			final OnGiftOperateListener onGiftOperateListener){
		if(onGiftOperateListener!=null){
			// An empty or null recordBookId, or a null context, goes to
			// onError(ERROR_CODE_ARGUMENT).
			if(context!=null&&recordBookId!=null&&(!recordBookId.isEmpty())){
				
					final WaitDialog dialog=new WaitDialog((BaseActivity)context);
					dialog.show("正在处理", true, null);
					RequestParams requestParams=new RequestParams();
					requestParams.put(REQUEST_KEY_METHOD, REQUEST_VALUE_METHOD_UN_RECORD_BOOK);
					requestParams.put(REQUEST_KEY_RECORD_BOOK_ID, recordBookId);
					// Signed order is recordBookId then method. No phoneId is sent or signed here.
					String vertifyString=REQUEST_KEY_RECORD_BOOK_ID+"="+recordBookId+"&"+REQUEST_KEY_METHOD+"="+REQUEST_VALUE_METHOD_UN_RECORD_BOOK; 
					String sign=MD5.signParamString(GIFT_APP_KEY, vertifyString);
					// Posts to the same endpoint as booking; the method value tells the two
					// operations apart.
					String url=Interface.GIFT_RECORD_BOOK_GIFT+sign.replace("&", "?");
					postHttp(context, url, requestParams, new AsyncHttpResponseHandler(){

						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_NET);
						}

						@Override
						public void onSuccess(String content) {
							dialog.cancel();
							try{
								JSONObject result=parseJson(content);
								if(result!=null){
									if(isOperateSuccess(result)){
										// A cancelled booking returns only the message.
										String[] keys={OnGiftOperateListener.RESULT_KEY_MSG};
										Bundle resultBundle=parseResultBundle(keys, result);
										onGiftOperateListener.onSuccess(resultBundle);
									}else{
										onGiftOperateListener.onFailure(parseMessage(result));
									}
								}else{
									onGiftOperateListener.onSuccess(null);
								}
								
							}catch(JSONException e){
								onGiftOperateListener.onSuccess(null);
							}
						}
						
					});
			}else{
				onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_ARGUMENT);
			}
		}
	}
	
	/**
	 * <br><b>Obtains a gift code</b><p></p><p></p>
	 * @param context
	 * @param cardId id of the gift card (required)
	 * @param onGiftOperateListener
	 */
	public static void obtainGift(final Context context,
			String cardId,final OnGiftOperateListener onGiftOperateListener){
		if(onGiftOperateListener!=null){
			
			if(context!=null&&cardId!=null&&(!cardId.isEmpty())){
					
					final WaitDialog dialog=new WaitDialog((BaseActivity)context);
					dialog.show("正在处理", true, null);
					RequestParams requestParams=new RequestParams();
					// Unlike booking, obtaining sends no method param.
					requestParams.put(REQUEST_KEY_CARD_ID, cardId);
					requestParams.put(REQUEST_KEY_PHONE_ID, Env.mofangDevId);
					// Signed order is cardId then phoneId.
					String vertifyString="cardId="+cardId+"&"+REQUEST_KEY_PHONE_ID+"="+Env.mofangDevId; 
					String sign=MD5.signParamString(GIFT_APP_KEY, vertifyString);
					String url=Interface.GIFT_OBTAIN_GIFT+sign.replace("&", "?");
					postHttp(context, url, requestParams, new AsyncHttpResponseHandler(){
						
						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_NET);
						}
						
						@Override
						public void onSuccess(String content) {
							
							Mofang.onEvent(context, "pack_operate", "领取礼包");
							
							dialog.cancel();
							try{
								JSONObject result=parseJson(content);
								if(result!=null){
									if(isOperateSuccess(result)){
										// On success the bundle may carry the message, cardCode,
										// buyCode and content.
										String[] keys={OnGiftOperateListener.RESULT_KEY_MSG,
												OnGiftOperateListener.RESULT_KEY_CARD_CODE,OnGiftOperateListener.RESULT_KEY_BUY_CODE,OnGiftOperateListener.RESULT_KEY_CONTENT};
										Bundle resultBundle=parseResultBundle(keys, result);
										onGiftOperateListener.onSuccess(resultBundle);
									}else{
										onGiftOperateListener.onFailure(parseMessage(result));
									}
								}else{
									onGiftOperateListener.onSuccess(null);
								}
								
							}catch(JSONException e){
								onGiftOperateListener.onSuccess(null);
							}
						}
						
					});
			}else{
				onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_ARGUMENT);
			}
		}
	}
	
	/**
	 * <br><b>Renews a gift</b><p></p><p></p>
	 * @param context
	 * @param cardId id of the gift card (required)
	 * @param onGiftOperateListener
	 */
	public static void renewGift(final Context context,String cardId,
			final OnGiftOperateListener onGiftOperateListener){
		if(onGiftOperateListener!=null){
			if(context!=null&&cardId!=null&&(!cardId.isEmpty())){
					
					final WaitDialog dialog=new WaitDialog((BaseActivity)context);
					dialog.show("正在处理", true, null);
					RequestParams requestParams=new RequestParams();
					// REQUEST_VALUE_METHOD_RENEW has the same text as the booking method value;
					// the renew endpoint below is what sets the two apart.
					requestParams.put(REQUEST_KEY_METHOD, REQUEST_VALUE_METHOD_RENEW);
					requestParams.put(REQUEST_KEY_CARD_ID, cardId);
					requestParams.put(REQUEST_KEY_PHONE_ID, Env.mofangDevId);
					// Signed order here is method, cardId, phoneId, which differs from booking's
					// cardId, phoneId, method.
					String vertifyString=REQUEST_KEY_METHOD+"="+REQUEST_VALUE_METHOD_RENEW+"&"+REQUEST_KEY_CARD_ID+"="+cardId+"&"+REQUEST_KEY_PHONE_ID+"="+Env.mofangDevId; 
					String sign=MD5.signParamString(GIFT_APP_KEY, vertifyString);
					String url=Interface.GIFT_RECORD_RENEW_GIFT+sign.replace("&", "?");
					postHttp(context, url, requestParams, new AsyncHttpResponseHandler(){
						
						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_NET);
						}
						
						@Override
						public void onSuccess(String content) {
							dialog.cancel();
							try{
								JSONObject result=parseJson(content);
								if(result!=null){
									if(isOperateSuccess(result)){
										// The returned gameBookId is the id that unRenewGift
										// expects later.
										String[] keys={OnGiftOperateListener.RESULT_KEY_MSG,OnGiftOperateListener.RESULT_KEY_RENEW_ID};
										Bundle resultBundle=parseResultBundle(keys, result);
										onGiftOperateListener.onSuccess(resultBundle);
									}else{
										onGiftOperateListener.onFailure(parseMessage(result));
									}
								}else{
									onGiftOperateListener.onSuccess(null);
								}
								
							}catch(JSONException e){
								onGiftOperateListener.onSuccess(null);
							}
						}
						
					});
			}else{
				onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_ARGUMENT);
			}
		}
	}
	
	/**
	 * <br><b>Cancels a renewal</b><p></p><p></p>
	 * @param context
	 * @param gameBookId
	 * @param onGiftOperateListener
	 */
	public static void unRenewGift(final Context context,String gameBookId,
			final OnGiftOperateListener onGiftOperateListener){
		if(onGiftOperateListener!=null){
			if(context!=null&&gameBookId!=null&&(!gameBookId.isEmpty())){
					
					final WaitDialog dialog=new WaitDialog((BaseActivity)context);
					dialog.show("正在处理", true, null);
					RequestParams requestParams=new RequestParams();
					// Like cancelling a booking, cancelling a renewal sends no phoneId.
					requestParams.put(REQUEST_KEY_METHOD, REQUEST_VALUE_METHOD_UN_RENEW);
					requestParams.put(REQUEST_KEY_RECORD_RENEW_ID, gameBookId);
					// Signed order is method then gameBookId.
					String vertifyString=REQUEST_KEY_METHOD+"="+REQUEST_VALUE_METHOD_UN_RENEW+"&"+REQUEST_KEY_RECORD_RENEW_ID+"="+gameBookId; 
					String sign=MD5.signParamString(GIFT_APP_KEY, vertifyString);
					String url=Interface.GIFT_RECORD_RENEW_GIFT+sign.replace("&", "?");
					postHttp(context, url, requestParams, new AsyncHttpResponseHandler(){
						
						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_NET);
						}
						
						@Override
						public void onSuccess(String content) {
							dialog.cancel();
							try{
								JSONObject result=parseJson(content);
								if(result!=null){
									if(isOperateSuccess(result)){
										String[] keys={OnGiftOperateListener.RESULT_KEY_MSG};
										Bundle resultBundle=parseResultBundle(keys, result);
										onGiftOperateListener.onSuccess(resultBundle);
									}else{
										onGiftOperateListener.onFailure(parseMessage(result));
									}
								}else{
									onGiftOperateListener.onSuccess(null);
								}
								
							}catch(JSONException e){
								onGiftOperateListener.onSuccess(null);
							}
						}
						
					});
			}else{
				onGiftOperateListener.onError(OnGiftOperateListener.ERROR_CODE_ARGUMENT);
			}
		}
	}
	
	/**
	 * Returns null when keys is null or empty, or when data is null. Keys missing from the
	 * response are left out, so they read back as null, and null keys are skipped.
	 */
	private static Bundle parseResultBundle(String[] keys, JSONObject data){
		Bundle bundle=null;
		if(keys!=null&&keys.length!=0&&data!=null){
			bundle=new Bundle();
			for(String key:keys){
				if(key!=null&&data.has(key)){
					// optString turns non-string values into text, so a numeric 123 in the reply
					// is stored as "123".
					bundle.putString(key, data.optString(key));
				}
			}
		}
		return bundle;
	}
	
	/**
	 * Returns null for null or empty text, or for text JsonTypeUtils does not report as an object.
	 * It throws JSONException when the JSONObject constructor rejects the text.
	 */
	private static JSONObject parseJson(String json) throws JSONException{
		JSONObject result=null;
		if(json!=null&&(!json.isEmpty())){
			if(JsonTypeUtils.isJsonObject(json)){
				result=new JSONObject(json);
			}
		}
		return result;
	}
	
	/**
	 * Only a "code" equal to RESULT_SUCCESS (1) counts as success.
	 */
	private static boolean isOperateSuccess(JSONObject data){
		boolean result=false;
		if(data!=null){
			if(parseCode(data)==OnGiftOperateListener.RESULT_SUCCESS){
				result=true;
			}
		}
		return result;
	}
	
	private static int parseCode(JSONObject data){
		// A missing or non-numeric "code" reads as 0 through optInt, so it never matches success.
		// A null object gives ERROR_CODE_ARGUMENT (-21).
		return data==null?OnGiftOperateListener.ERROR_CODE_ARGUMENT:data.optInt("code");
	}
	
	private static String parseMessage(JSONObject data){
		// an empty message when there is no response data
		return data==null?"":data.optString(OnGiftOperateListener.RESULT_KEY_MSG);
	}
	
	private static void postHttp(Context context,String url,RequestParams requestParams,AsyncHttpResponseHandler handler){
		// A null or empty url sends nothing, and the handler is never invoked.
		if(url!=null&&(!url.isEmpty())){
			HashMap<String, String> headers=new HashMap<String, String>();
			if(AccountUtils.isLogin(context)){
				Account account=AccountUtils.getLoginAccount(context);
				if(account!=null){
					// A logged-in account's session id goes in the cookie. A logged-out user, or a
					// missing account, sends the value 0 instead.
					headers.put("Cookie", "common_session_id="+account.getSessionId());
				}else{
					headers.put("Cookie", "common_session_id="+0);
				}
			}else{
				headers.put("Cookie", "common_session_id="+0);
			}
			// The post is asynchronous; the results come back only through the handler's
			// callbacks.
			AsyncHttpClient.getHttpClientInstance().post(url, headers, requestParams, null, handler);
		}
	}
	
	/**
	 * Callback contract for the gift calls. onSuccess receives the bundle, or null when the body
	 * could not be read. onFailure receives the server message for any code other than 1. onError
	 * receives ERROR_CODE_NET or ERROR_CODE_ARGUMENT.
	 */
	public static interface OnGiftOperateListener{
		public static final String RESULT_KEY_TAG="tag";
		public static final String RESULT_KEY_CONTENT="content";
		public static final String RESULT_KEY_BUY_CODE="buyCode";
		public static final String RESULT_KEY_CARD_CODE="cardCode";
		public static final String RESULT_KEY_RECORD_BOOK_ID="recordBookId";
		/**
		 * Same text as REQUEST_KEY_RECORD_RENEW_ID, so the value read from here can be sent back
		 * unchanged.
		 */
		public static final String RESULT_KEY_RENEW_ID = "gameBookId";
		public static final String RESULT_KEY_MSG="message";
		/**
		 * Value of "code" in the response meaning the operation succeeded
		 */
		public static final int RESULT_SUCCESS=1;
		/**
		 * Network request failed
		 */
		public static final int ERROR_CODE_NET=-11;
		/**
		 * Argument is null or empty
		 * */
		public static final int ERROR_CODE_ARGUMENT=-21;
		/**
		 * User not logged in
		 */
		public static final int ERROR_CODE_NOT_LOGIN=-44;
		public abstract void onSuccess(Bundle resultBundle);
		public abstract void onFailure(String message);
		public abstract void onError(int errorCode);
	}
	
	/** <b>Method value: renew</b> */
	private static final String REQUEST_VALUE_METHOD_RENEW = "book";
	/** <b>Method value: cancel a renewal</b> */
	private static final String REQUEST_VALUE_METHOD_UN_RENEW = "cancle";

}
