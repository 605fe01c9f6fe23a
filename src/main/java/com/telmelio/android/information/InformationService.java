/*
 * Runs the extras around an article page. It reads the article id from the launching intent and
 * puts comment and share buttons in the title bar's two right slots. Both buttons read the article
 * field, which is set when onGame or loadSuccessed hands over a parsed Article. When that article
 * carries a game id, the game is fetched and inflated into a bar pinned to the bottom of the page
 * with its own download button, and gameViewOut and gameViewIn hide and show that bar during
 * pulls. loadSuccessed and loadFailured manage two alternating PullWebView pages: they label the
 * finished page with its neighbours' page numbers and detach whichever view is no longer needed.
 */
package com.telmelio.android.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.Article;
import com.telmelio.android.common.model.GameTerminal;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.OpenShareActivity;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.URIUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pullwebview.PullWebView;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章终端的业务: the article id from the intent, the comment and share buttons of the title bar,
 * the bar of the game the article is about (slid out while the reader pulls up) and the swap of
 * the two page views once a new page has loaded.
 */
public class InformationService {

	/**
	 * Used as the context for toasts, inflation, animations, requests and the activities started
	 * from here.
	 */
	private Activity activity;
	/**
	 * Loads the game bar's icon.
	 */
	private ImageFetcher imageFetcher;
	/** 下载监听的名字前缀 */
	private String tag;
	/**
	 * The last non-null article handed in. Until it arrives, the comment button and the share
	 * button only show a failure toast.
	 */
	private Article article;
	/** 相关游戏栏, null until the article names a game that loaded */
	private View gameView;

	public InformationService(Activity activity, ImageFetcher imageFetcher, String tag) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.tag = tag;
	}

	/**
	 * "key_id", or the last segment of a "<schema>://article-terminal/<id>" link the page was
	 * opened with.
	 */
	public String getArticleId(Intent intent) {
		// A missing intent yields a null id, and the caller gets no fallback.
		if (intent == null) {
			return null;
		}
		String id = intent.getStringExtra("key_id");
		// Only an empty or missing "key_id" extra falls back to the data URI. The whole link
		// string goes to URIUtils, and a missing URI leaves the result null or empty.
		if (TextUtils.isEmpty(id)) {
			Uri data = intent.getData();
			if (data != null) {
				id = URIUtils.getUriId(data.toString());
			}
		}
		return id;
	}

	/**
	 * 评论: opens the article's comment list.
	 */
	public void setTopRight1(LinearLayout layout) {
		// A null slot gets neither the icon nor the click handler.
		if (layout == null) {
			return;
		}
		addTopImage(layout, R.drawable.info_commit_bg);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment list is keyed by the article's url, so the click is refused until an
				// article with a non-empty url has arrived.
				if (article == null || TextUtils.isEmpty(article.getUrl())) {
					ToastUtils.show(activity, R.drawable.app_toast_failure, "暂时无法操作");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("key_url", article.getUrl());
				bundle.putString("key_title", article.getTitle());
				IntentUtils.startActivity(activity, InformationCommentsActivity.class, bundle);
			}
		});
	}

	/**
	 * 分享
	 */
	public void setTopRight2(LinearLayout layout) {
		if (layout == null) {
			return;
		}
		addTopImage(layout, R.drawable.info_share_bg);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs only the article itself, because the url has a fallback on the
				// next line.
				if (article == null) {
					ToastUtils.show(activity, R.drawable.app_toast_failure, "暂时无法操作");
					return;
				}
				// The full url is preferred. For example, an empty url with a wap url set shares
				// the wap url, and that same string goes into the share text below.
				String url = TextUtils.isEmpty(article.getUrl()) ? article.getWapUrl() : article.getUrl();
				MFSnsShareContent content = new MFSnsShareContent();
				content.setTitle(article.getTitle());
				content.setUrl(url);
				content.setWapUrl(article.getWapUrl());
				// The text is the title in 《》 marks, then the chosen url, then the fixed 分享自
				// suffix.
				content.setContent("《" + article.getTitle() + "》" + url + "（分享自@示例频道）");
				content.setDescription("《" + article.getTitle() + "》");
				content.setHideContent("");
				OpenShareActivity.share(activity, content, shareListener);
			}
		});
	}

	/**
	 * Each call adds another ImageView, so calling a setter twice on one layout shows two icons;
	 * the click listener is simply replaced.
	 */
	private void addTopImage(LinearLayout layout, int resId) {
		// the title bar's right slots are hidden until something is put in them
		layout.setVisibility(View.VISIBLE);
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(resId);
		layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The generic success and failure callbacks do nothing. Each per-channel success reports a
	 * "share" event labelled with that channel, and pause/resume are forwarded under the page name
	 * 分享页. Every callback casts its context to Activity, so the share screen must pass an
	 * Activity.
	 */
	private MFSnsShareListener shareListener = new MFSnsShareListener() {

		@Override
		public void onSucceeded(Context context) {
		}

		@Override
		public void onFailed(Context context, String message) {
		}

		@Override
		public void onTencentWeiBoSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "腾讯微博");
		}

		@Override
		public void onTencentQQSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "QQ好友");
		}

		@Override
		public void onTencentQzoneSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "QQ空间");
		}

		@Override
		public void onSinaSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "新浪微博");
		}

		@Override
		public void onRenrenSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "人人网");
		}

		@Override
		public void onWeiXinSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "微信");
		}

		@Override
		public void onWeiXinFriendsSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share", "微信朋友圈");
		}

		@Override
		public void onPause(Context context) {
			Mofang.onPause((Activity) context);
		}

		@Override
		public void onResume(Context context) {
			Mofang.onResume((Activity) context, "分享页");
		}
	};

	/**
	 * 上拉时收起相关游戏栏
	 */
	public void gameViewOut() {
		// The visibility check makes repeated calls during one pull start the fade-out only once,
		// and it ignores the call when no bar exists yet.
		if (gameView != null && gameView.getVisibility() == View.VISIBLE) {
			gameView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_fade_out));
			gameView.setVisibility(View.GONE);
		}
	}

	/**
	 * 上拉结束后再显示相关游戏栏
	 */
	public void gameViewIn() {
		if (gameView != null && gameView.getVisibility() != View.VISIBLE) {
			// The bar is made visible before the fade-in starts, so the animation is drawn.
			gameView.setVisibility(View.VISIBLE);
			gameView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_fade_in));
		}
	}

	/**
	 * Keeps the parsed article for the title-bar buttons and, when it names a game, loads that game
	 * into a bar at the bottom of the page with its download button.
	 */
	public void onGame(final RelativeLayout layout, Article article) {
		// The article is stored before any check, so the title-bar buttons work even when there is
		// no game or no layout.
		this.article = article;
		// Without a layout or a game id, no request is sent and no bar appears.
		if (layout == null || article == null || TextUtils.isEmpty(article.getGameId())) {
			return;
		}
		HttpGetMethod.getInstance().getAppTerminalById(activity, article.getGameId(),
				new AsyncDownloadUtils.JsonHttpHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						GameTerminal game = null;
						if (jsonObject != null) {
							// Only the first entry of the reply's "result" array is used. A parse
							// error or an empty list leaves game null, and then no bar is added.
							try {
								List<GameTerminal> list = PageBean.parse(jsonObject, "result",
										GameTerminal.class.getName()).getList();
								if (list != null && !list.isEmpty()) {
									game = list.get(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Checking gameView here means that if onGame runs more than once, only
						// the first game whose reply arrives gets a bar.
						if (game != null && gameView == null) {
							addGameView(layout, game);
						}
					}

					@Override
					public void onFailure(Context context, Throwable error, String content) {
						// 没有相关游戏栏，文章照常阅读
					}
				}, false);
	}

	private void addGameView(RelativeLayout layout, final GameTerminal game) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The container is inflated without a parent, and the item is inflated against it so the
		// item gets the container's layout params.
		LinearLayout gameLayout = (LinearLayout) inflater.inflate(R.layout.information_article_game_layout, null);
		View item = inflater.inflate(R.layout.information_article_game_item, gameLayout, false);
		gameLayout.addView(item);

		RecyclingImageView ivImg = (RecyclingImageView) item.findViewById(R.id.info_article_game_item_iv_img);
		((TextView) item.findViewById(R.id.info_article_game_item_tv_name)).setText(game.getName());
		((TextView) item.findViewById(R.id.info_article_game_item_tv_type)).setText(game.getGameTypeName());
		((TextView) item.findViewById(R.id.info_article_game_item_tv_size)).setText(game.getAndroidSize());
		((RatingBar) item.findViewById(R.id.info_article_game_item_rt_score)).setRating(game.getStarCode());
		// An empty icon url leaves the image the layout provides. Otherwise the circular default
		// shows while the icon loads.
		if (!TextUtils.isEmpty(game.getAndroidIcon())) {
			imageFetcher.setLoadingImage(R.drawable.app_default_circular);
			imageFetcher.loadImage(game.getAndroidIcon(), ivImg);
		}
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The game's id travels as "key_id", the extra that GameTerminalActivity passes on
				// to its fragment.
				bundle.putString("key_id", game.getId());
				IntentUtils.startActivity(activity, GameTerminalActivity.class, bundle);
			}
		});

		final DownloadProgressBar downLoadBtn = (DownloadProgressBar) item
				.findViewById(R.id.info_article_game_item_download);
		// The bar keeps its own DownloadFile built from the game. The listener below keeps it in
		// step so each click acts on the current status.
		final DownloadFile downloadFile = new DownloadFile();
		String apkName = getFileNameFromUrl(game.getAndroidApk());
		downloadFile.setId(game.getId());
		downloadFile.setName(game.getName());
		downloadFile.setAndroidIcon(game.getAndroidIcon());
		downloadFile.setGameTypeName(game.getGameTypeName());
		downloadFile.setAndroidSize(game.getAndroidSize());
		downloadFile.setAndroidVersionCode(game.getAndroidVersionCode());
		downloadFile.setAndroidApk(game.getAndroidApk());
		downloadFile.setAndroidPackageName(game.getAndroidPakageName());
		downloadFile.setApkName(apkName);
		// For example, an apk url ending in /game.apk saves to DOWN_PATH + separator + "game.apk".
		downloadFile.setSavePath(DownloadParams.DOWN_PATH + File.separator + apkName);
		// The listener is registered under tag plus game id, e.g. tag "info" and id "42" give
		// "info42", so bars for different games use different names.
		DownloadUtils.onSingleLoadDataSuccessed(activity, tag + downloadFile.getId(), downloadFile,
				new DownloadUtils.DownloadSingleListener() {

					@Override
					public void onDownload(DownloadFile file, String speed, String percent) {
						// Progress for other files is ignored. For this file the status, percent,
						// lengths and version code are copied, and the button is redrawn.
						if (file != null && downloadFile.getId().equals(file.getId())) {
							downloadFile.setStatus(file.getStatus());
							downloadFile.setPercent(file.getPercent());
							downloadFile.setCurrentLength(file.getCurrentLength());
							downloadFile.setTotalLength(file.getTotalLength());
							downloadFile.setAndroidVersionCode(file.getAndroidVersionCode());
							downLoadBtn.setContent(file.getStatus(), file.getPercent());
						}
					}

					@Override
					public void onInstallOrUnInstall(boolean isInstalled) {
						// Installing pins the file at installed and 100%. Uninstalling resets it
						// to the normal state with zero lengths, so the next click starts over.
						if (isInstalled) {
							downloadFile.setStatus(DownloadParams.DOWN_INSTALLED);
							downloadFile.setPercent(100);
						} else {
							downloadFile.setStatus(DownloadParams.DOWN_NORMAL);
							downloadFile.setPercent(0);
							downloadFile.setCurrentLength(0);
							downloadFile.setTotalLength(0);
						}
						// The button is redrawn with a percent of 0 in both cases, whatever
						// percent the file now holds.
						downLoadBtn.setContent(downloadFile.getStatus(), 0);
					}
				});
		// This draws the button once with whatever state downloadFile holds after registration,
		// before any callback arrives.
		downLoadBtn.setContent(downloadFile.getStatus(), downloadFile.getPercent());
		downLoadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DownloadUtils decides from downloadFile's status what the click does.
				DownloadUtils.onClickDown(activity, downloadFile, downLoadBtn);
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bar is pinned to the bottom of the page's RelativeLayout, on top of the content.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(gameLayout, params);
		// This is set only after the bar is attached, and from then on it blocks a second bar and
		// enables gameViewIn and gameViewOut.
		gameView = gameLayout;
	}

	private String getFileNameFromUrl(String downUrl) {
		if (TextUtils.isEmpty(downUrl) || downUrl.lastIndexOf("/") == -1) {
			return null;
		}
		return downUrl.substring(downUrl.lastIndexOf("/") + 1);
	}

	/**
	 * A page finished loading in one of the two views. The finished view gets the texts of its
	 * neighbours (or "已经是第一页了" / "已经是最后一页了"), and the view that was pulled to reach it
	 * is taken out of the layout. A page that came back with the error view counts as failed.
	 */
	public void loadSuccessed(WebView view, PullWebView pullWebView1, PullWebView pullWebView2,
			PcGroupWebView webView1, PcGroupWebView webView2, Article article, int pageNo,
			LinearLayout addLayout) {
		// A null article keeps the previous one, so a page load that doesn't re-send the article
		// keeps the buttons working.
		if (article != null) {
			this.article = article;
		}
		// The finished WebView is mapped to its PullWebView wrapper. A view that belongs to
		// neither wrapper is ignored.
		PullWebView current = view == webView1 ? pullWebView1 : view == webView2 ? pullWebView2 : null;
		if (current == null) {
			return;
		}
		PullWebView other = current == pullWebView1 ? pullWebView2 : pullWebView1;
		// The other page only counts while it is attached. On the first load it isn't, so no swap
		// takes place.
		if (other != null && other.getParent() == null) {
			other = null;
		}
		// A page that finished showing its error view, while a previous page is still attached,
		// goes the failure path: loadFailured drops it and keeps the previous page.
		if (other != null && current.getWebView().getExceptionVisible()) {
			loadFailured(view, pullWebView1, pullWebView2, webView1, webView2);
			return;
		}
		// Without an article the count is 1, so page 1 is then both the first and the last page.
		int pageCount = this.article != null ? this.article.getPageCount() : 1;
		// For example, page 2 of 5 gets the header "下拉加载上一页" with "第1/5页" and the footer "上拉加载下一页"
		// with "第3/5页". Page 5 of 5 gets the "已经是最后一页了" footer instead.
		if (pageNo <= 1) {
			current.setHeaderViewContent(null, "已经是第一页了", null, true);
		} else {
			current.setHeaderViewContent("下拉加载上一页", null,
					"第" + (pageNo - 1) + "/" + pageCount + "页", false);
		}
		if (pageNo >= pageCount) {
			current.setFooterViewContent(null, "已经是最后一页了", null, true);
		} else {
			current.setFooterViewContent("上拉加载下一页", null,
					"第" + (pageNo + 1) + "/" + pageCount + "页", false);
		}
		// The page that was pulled is told the load succeeded and is then removed, but only from
		// addLayout, so it must be a child of addLayout to disappear.
		if (other != null) {
			other.onSuccessed();
			if (addLayout != null) {
				addLayout.removeView(other);
			}
		}
	}

	/**
	 * The new page failed: its view is dropped and the page that was pulled stays, back at rest.
	 * Without such a page (the first load) the view keeps showing its own error view.
	 */
	public void loadFailured(WebView view, PullWebView pullWebView1, PullWebView pullWebView2,
			PcGroupWebView webView1, PcGroupWebView webView2) {
		// The same mapping as in loadSuccessed is used here, and an unknown view is ignored.
		PullWebView current = view == webView1 ? pullWebView1 : view == webView2 ? pullWebView2 : null;
		if (current == null) {
			return;
		}
		PullWebView other = current == pullWebView1 ? pullWebView2 : pullWebView1;
		// With no attached previous page, current stays, showing its own error view.
		if (other == null || other.getParent() == null) {
			return;
		}
		// The pulled page is returned to rest first. Then the failed view is removed from whatever
		// parent holds it.
		other.onFailured();
		ViewGroup parent = (ViewGroup) current.getParent();
		if (parent != null) {
			parent.removeView(current);
		}
	}
}
