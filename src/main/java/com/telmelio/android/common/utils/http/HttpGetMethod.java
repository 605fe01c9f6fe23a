/*
 * Builds GET URLs for the list, detail, gift, comment and personal-center endpoints and passes
 * them to AsyncDownloadUtils.getJson along with a CacheParams and the caller's JsonHttpHandler.
 * Most methods fill a request object and append its toUrlString() to an Interface endpoint
 * constant; getGiftListByPhoneId builds its query by hand. Every method sets the refresh flag on
 * the shared cache parameters just before starting the download. Results come back only through
 * the handler, and no method returns a value. The device id comes from Mofang.getDevId(context) in
 * some methods and from the static Env.mofangDevId in others.
 */
package com.telmelio.android.common.utils.http;

import android.content.Context;
import android.util.Log;

import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.request.AppCommentGetScoreReq;
import com.telmelio.android.common.model.request.AppGuessReq;
import com.telmelio.android.common.model.request.AppTerminalOpenTestReq;
import com.telmelio.android.common.model.request.AppTerminalReq;
import com.telmelio.android.common.model.request.CommentsListReq;
import com.telmelio.android.common.model.request.FocusMapsReq;
import com.telmelio.android.common.model.request.GameScreenShotReq;
import com.telmelio.android.common.model.request.GiftListReq;
import com.telmelio.android.common.model.request.GiftOpenTestReq;
import com.telmelio.android.common.model.request.GiftTerminalReq;
import com.telmelio.android.common.model.request.MyFocusReq;
import com.telmelio.android.common.model.request.RecommendGameListReq;
import com.telmelio.android.common.model.request.SpecialListReq;
import com.telmelio.android.common.model.request.SpecialTerminalReq;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.AsyncDownloadUtils.JsonHttpHandler;
import com.telmelio.android.common.utils.account.AccountUtils;

import java.util.List;

public class HttpGetMethod {

	/**
	 * Shared by every request from this instance; each method overwrites its refresh flag right
	 * before calling getJson, so no earlier call's flag carries over.
	 */
	private CacheParams cacheParams;

	private HttpGetMethod() {
		// Built once for each instance with fixed arguments; after that, only the refresh flag is
		// changed, through setRefresh.
		cacheParams = new CacheParams(1, 3600, false);
	}

	public static HttpGetMethod getInstance() {
		// Not a singleton: each call creates a new object with its own CacheParams, so separate
		// callers never share a refresh flag.
		return new HttpGetMethod();
	}

	/**
	 * 获取焦点图
	 * 
	 * @param context
	 * @param handler
	 */
	public void getFocusAndSpecial(Context context, JsonHttpHandler handler, boolean cacheRefresh) {
		FocusMapsReq focusMapsReq = new FocusMapsReq();
		// The channel is fixed to this literal, and no argument can change it.
		focusMapsReq.setChannels("recommened");
		String url = Interface.RECOMMENED_FOCUS_AND_SPECIAL + focusMapsReq.toUrlString();
		cacheParams.setRefresh(cacheRefresh);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				handler);
	}

	/**
	 * 获取推荐游戏列表
	 */
	public void getRecommenedGameList(Context context, JsonHttpHandler handler, boolean cacheRefresh) {
		RecommendGameListReq recommendGameListReq = new RecommendGameListReq();
		// Uses the same endpoint and page size as getExcellentGameList; only the code value
		// differs between the two.
		recommendGameListReq.setCode("recomendgame");
		// The page size is fixed at 20 and no page number is set here, unlike getSpecialTopics,
		// which takes both from the caller.
		recommendGameListReq.setPageSize(20);
		String url = Interface.RECOMMENED_GAME_LIST + recommendGameListReq.toUrlString();
		cacheParams.setRefresh(cacheRefresh);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				handler);
	}

	/**
	 * 获取精品游戏列表
	 */
	public void getExcellentGameList(Context context, JsonHttpHandler handler, boolean cacheRefresh) {
		RecommendGameListReq recommendGameListReq = new RecommendGameListReq();
		recommendGameListReq.setCode("perfectgame");
		recommendGameListReq.setPageSize(20);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.RECOMMENED_GAME_LIST + recommendGameListReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				handler);
	}

	/**
	 * 获取专题列表
	 */
	public void getSpecialTopics(Context context, JsonHttpHandler handler, boolean cacheRefresh,
			int pageSize, int pageNo) {
		SpecialListReq specialListReq = new SpecialListReq();
		// pageNo and pageSize are passed through unchanged, so the caller controls paging; for
		// example, pageNo 2 with pageSize 10 asks for the second batch of ten.
		specialListReq.setPageNo(pageNo);
		specialListReq.setPageSize(pageSize);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.SPECIAL_LIST + specialListReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				handler);
	}

	/**
	 * 获取专题详情
	 */
	public void getSpecialDetail(Context context, String id,
			JsonHttpHandler handler, boolean cacheRefresh) {
		SpecialTerminalReq specialTerminalReq = new SpecialTerminalReq();
		specialTerminalReq.setId(id);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.SPECIAL_DETAIL + specialTerminalReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				handler);
	}

	/**
	 * 通过礼包类型获取礼包列表
	 */
	public void getGiftListByCardType(Context context, int cardType, JsonHttpHandler httpHandler,
			boolean cacheRefresh, int pageSize, int pageNo) {
		GiftListReq giftListReq = new GiftListReq();
		giftListReq.setPageSize(pageSize);
		giftListReq.setPageNo(pageNo);
		giftListReq.setCardType(cardType);
		// Takes the device id from Mofang for this context, while getGameTerminalGift and
		// getGiftDetailByGiftId read the static Env.mofangDevId instead.
		giftListReq.setPhoneId(Mofang.getDevId(context));
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.GIFT_LIST + giftListReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 游戏详情页
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 */
	public void getAppTerminalById(Context context, String gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		AppTerminalReq req = new AppTerminalReq();
		req.setGameId(gameId);
		String url = Interface.APP_TERMINAL + req.toUrlString();
		cacheParams.setRefresh(cacheRefresh);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 通过游戏id获取礼包列表
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 */
	public void getGameTerminalGift(Context context, String gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh, int pageSize, int pageNo) {

		GiftListReq giftListReq = new GiftListReq();
		giftListReq.setPageSize(pageSize);
		giftListReq.setPageNo(pageNo);
		// Unlike getGiftListByCardType, the card type is fixed at 0 and gameId is added. The phone
		// id is read from Env.mofangDevId, so the request carries whatever that static field holds
		// at call time.
		giftListReq.setCardType(0);
		giftListReq.setGameId(gameId);
		// 填写mofangId
		giftListReq.setPhoneId(Env.mofangDevId);
		String url = Interface.GIFT_LIST + giftListReq.toUrlString();
		cacheParams.setRefresh(cacheRefresh);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);

	}

	/**
	 * 游戏详情获取游戏截图
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGameScreenShotByGameId(Context context, String gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		GameScreenShotReq req = new GameScreenShotReq();
		req.setGameId(gameId);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.APP_TERMINAL_SHOT + req.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 游戏详情获取某游戏的开测列表
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getAppTerminalOpenTestByGameIdAndTime(Context context, String gameId,
			String openTestStartTime,
			JsonHttpHandler httpHandler,
			boolean cacheRefresh,
			int pageSize,
			int pageNum) {
		AppTerminalOpenTestReq req = new AppTerminalOpenTestReq();
		req.setPageSize(pageSize);
		req.setGameId(gameId);
		req.setStartDate(openTestStartTime);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.APP_TERMINAL_OPEN_TEST + req.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 根据礼包id获取礼包详情
	 * 
	 * @param context
	 * @param giftId
	 * @param httpHandler
	 * @param cacheRefresh
	 */

	public void getGiftDetailByGiftId(Context context, String giftId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		GiftTerminalReq giftTerminalReq = new GiftTerminalReq();
		// Logs the gift id and then the final URL at info level under the tag url.
		Log.i("url", "礼包id = " + giftId);
		giftTerminalReq.setCardId(giftId);
		giftTerminalReq.setPhoneId(Env.mofangDevId);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.GIFT_TERMINAL + giftTerminalReq.toUrlString();
		Log.i("url", url);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 获取开测列表
	 * 
	 * @param context
	 * @param type
	 *            开测礼包开关
	 * @param httpHandler
	 * @param start_date
	 *            开测开始时间
	 * @param end_date
	 *            开测截至时间
	 * @param cacheRefresh
	 */
	public void getGiftOpenTestList(Context context, int type, JsonHttpHandler httpHandler,
			String start_date, String end_date, boolean cacheRefresh) {
		GiftOpenTestReq giftOpenTestReq = new GiftOpenTestReq();
		giftOpenTestReq.setType(type);
		giftOpenTestReq.setStartDate(start_date);
		giftOpenTestReq.setEndDate(end_date);
		String url = Interface.GIFT_OPEN_TEST + giftOpenTestReq.toUrlString();
		cacheParams.setRefresh(cacheRefresh);
		Log.i("url", url);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 根据文章url，获取所有评论
	 * 
	 * @param context
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getCommentsByIdAndUrl(Context context, String url, boolean desc,
			JsonHttpHandler httpHandler, boolean cacheRefresh, int pageSize, int pageNum) {

		CommentsListReq commentsListReq = new CommentsListReq();
		commentsListReq.setUrl(url);
		commentsListReq.setPageNo(pageNum);
		commentsListReq.setPageSize(pageSize);
		// Turns the flag into the numeric reverse field: desc true sends 1 and false sends 0. For
		// example, desc true with pageNum 2 and pageSize 10 asks for page 2 with reverse 1.
		if (desc) {
			commentsListReq.setReverse(1);
		} else {
			commentsListReq.setReverse(0);
		}
		cacheParams.setRefresh(cacheRefresh);
		// The article url parameter becomes a query value inside the request, and urlStr is the
		// separate address that is actually fetched.
		String urlStr = Interface.ARTICLE_COMMENTS_LIST + commentsListReq.toUrlString();
		AsyncDownloadUtils.getJson(context, urlStr, cacheParams,
				httpHandler);
	}

	/**
	 * 获取猜你喜欢游戏列表
	 * 
	 * @param context
	 * @param typeId 游戏分类ID
	 * @param gameId 游戏ID
	 * @param httpHandler
	 */
	public void getGuessGamesByType(Context context, String typeId, String gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		AppGuessReq appGuessReq = new AppGuessReq();
		appGuessReq.setTypeId(typeId);
		appGuessReq.setGameId(gameId);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.APP_GUESS_GAMES + appGuessReq.toUrlString();
		Log.d("url", url);
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 游戏详情中，获取用户评分
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGameCommentScore(Context context, String gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		AppCommentGetScoreReq appCommentGetScoreReq = new AppCommentGetScoreReq();
		appCommentGetScoreReq.setGameId(gameId);
		// The account id is added only when the user is logged in and an account object is
		// returned; otherwise, the score is requested with the game id alone.
		if (AccountUtils.isLogin(context)) {
			Account account = AccountUtils.getLoginAccount(context);
			if (account != null) {
				appCommentGetScoreReq.setAccountId(account.getUserId());
			}
		}
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.APP_TERMINAL_COMMENT_GET_SCORE + appCommentGetScoreReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams, httpHandler);
	}

	/**
	 * 得到与某一游戏同类型的游戏
	 * 
	 * @param context
	 * @param typeId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGameListByTypeId(Context context, String typeId, JsonHttpHandler httpHandler,
			boolean cacheRefresh) {
		AppTerminalReq appTerminalReq = new AppTerminalReq();
		appTerminalReq.setTypeId(typeId);
		cacheParams.setRefresh(cacheRefresh);
		// Uses the personal recommend endpoint rather than APP_TERMINAL, even though it reuses
		// AppTerminalReq with only typeId set.
		String url = Interface.PERSONAL_RECOMMEND_APP + appTerminalReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 获取个人中心界面的我的礼包列表
	 * 
	 * @param context
	 * @param cardType
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGiftListByPhoneId(Context context, int cardType, String key,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		cacheParams.setRefresh(cacheRefresh);
		// The query is built by hand rather than through a request object, and it always carries
		// phoneId and cardType from Mofang's device id and the argument.
		String url = Interface.PERSONAL_MY_GIFT + "?phoneId=" + Mofang.getDevId(context)
				+ "&cardType=" + cardType;
		// Uses the getJson overload that takes the extra key; every other method here calls the
		// version without it.
		AsyncDownloadUtils.getJson(context, url, key, cacheParams,
				httpHandler);
	}

	/**
	 * 根据关注游戏id获取关注的游戏信息
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGameListByGameIdAndPhoneId(Context context, List<String> gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		MyFocusReq myFocusReq = new MyFocusReq();
		myFocusReq.setPhoneId(Mofang.getDevId(context));
		// All of the given game ids go into one request, and their form in the URL is decided by
		// MyFocusReq.toUrlString.
		myFocusReq.setGameIdList(gameId);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.PERSONAL_MY_FOCUS + myFocusReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);

	}

	/**
	 * 我的关注页面，根据关注游戏的id查询哪些游戏有礼包
	 * 
	 * @param context
	 * @param gameId
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGiftListByGameId(Context context, List<String> gameId,
			JsonHttpHandler httpHandler, boolean cacheRefresh) {
		GiftListReq giftListReq = new GiftListReq();
		giftListReq.setPhoneId(Mofang.getDevId(context));
		// As in getGameListByGameIdAndPhoneId, the whole id list goes into a single request, here
		// with GiftListReq and the personal has-gift endpoint.
		giftListReq.setGameIdList(gameId);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.PERSONAL_HAS_GIFT + giftListReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

	/**
	 * 根据包名和版本判断游戏是否需要更新
	 * 
	 * @param context
	 * @param packageName
	 * @param version
	 * @param httpHandler
	 * @param cacheRefresh
	 */
	public void getGameListByPackageAndVersion(Context context, List<String> packageName,
			List<Integer> version, JsonHttpHandler httpHandler, boolean cacheRefresh) {
		AppTerminalReq appTerminalReq = new AppTerminalReq();
		// Package names and versions are set as two separate lists, exactly as the caller supplies
		// them.
		appTerminalReq.setPackageNameList(packageName);
		appTerminalReq.setVersionList(version);
		cacheParams.setRefresh(cacheRefresh);
		String url = Interface.PERSONAL_GAME_UPDATE + appTerminalReq.toUrlString();
		AsyncDownloadUtils.getJson(context, url, cacheParams,
				httpHandler);
	}

}
