/*
 * Static helpers for a photo viewer: shared slide-and-fade animations, an orientation test based
 * on display size, a stable cache key per image URL, and sharing of the current photo. photosShare
 * takes all its inputs from a PhotosShareParams and checks the network and the image disk cache.
 * It then builds the share text and title and passes them to MFSnsService with a listener that
 * records Mofang analytics events. The animation fields stay null until initAnim runs, so it must
 * be called before anything reads them.
 */
package com.telmelio.android.common.photos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.pcgroup.android.bitmap.util.ImageCache;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class PhotosService
{
	/**
	 * Shared by every caller. These are null until initAnim runs and are replaced by new instances
	 * on each later call.
	 */
	public static Animation animRightOut = null;
	public static Animation animRightIn = null;
	public static Animation animBottomOut = null;
	public static Animation animBottomIn = null;
	public static Animation animTopIn = null;
	public static Animation animTopOut = null;

	/**
	 * setFillAfter(true) keeps each view in its end state once the animation finishes, so a
	 * slid-out bar stays hidden instead of snapping back.
	 */
	public static void initAnim(final Context context)
	{
		animRightOut = AnimationUtils.loadAnimation(context, R.anim.right_fade_out);
		animRightIn = AnimationUtils.loadAnimation(context, R.anim.right_fade_in);
		animBottomOut = AnimationUtils.loadAnimation(context, R.anim.bottom_fade_out);
		animBottomIn = AnimationUtils.loadAnimation(context, R.anim.bottom_fade_in);
		animTopIn = AnimationUtils.loadAnimation(context, R.anim.top_fade_in);
		animTopOut = AnimationUtils.loadAnimation(context, R.anim.top_fade_out);
		animRightOut.setFillAfter(true);
		animRightIn.setFillAfter(true);
		animBottomOut.setFillAfter(true);
		animBottomIn.setFillAfter(true);
		animTopIn.setFillAfter(true);
		animTopOut.setFillAfter(true);
	}

	/**
	 * Anything that is not portrait counts as landscape: a 1920x1080 display gives true, while
	 * 1080x1920 and a square 1000x1000 both give false.
	 */
	public static boolean isLandscape(final Activity activity)
	{
		int orientation = getScreenOrientation(activity);
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private static int getScreenOrientation(final Activity activity)
	{
		// Compares the default display's raw pixel sizes, so the answer follows the current
		// rotation. Equal width and height count as portrait.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		int orientation;
		if (width <= height)
		{
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		else
		{
			// 0 marks landscape here
			orientation = 0;
		}
		return orientation;
	}

	/**
	 * 根据url生成bigImage的key
	 * 
	 * @param url
	 * @return
	 */
	public static String getCacheKey(String url)
	{
		String result = null;
		// A null or whitespace-only URL gives a null key. Otherwise the URL's bytes in the
		// platform default charset yield a name-based UUID, so the same URL always maps to the
		// same key.
		if (url != null && url.trim().length() > 0)
		{
			result = UUID.nameUUIDFromBytes(url.getBytes()).toString();
		}
		return result;
	}

	public static void photosShare(final PhotosShareParams params)
	{
		if (params == null)
		{
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(params.getContext()))
		{
			ToastUtils.showNetworkException(params.getContext());
			return;
		}

		// The stream only tests that the big image is already in the disk cache; it is closed at
		// once and the image is shared by URL. A missing entry leads to the retry toast at the
		// end. The item is dereferenced without a null check, so params must carry one.
		InputStream inputStream = ImageCache.getInputStreamFromDiskCache(params.getItem().getBigImage());
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
			}
			String photoTitle = params.getItem().getName();
			// Title fallback order is item name, then title, then catalogId. With no name,
			// catalogId "12" and no title, the result is "12"; if all three are null, the text
			// reads 《null》.
			if (photoTitle == null)
			{
				if (params.getCatalogId() == null)
				{
					photoTitle = params.getTitle();
				}
				else
				{
					if (params.getTitle() == null)
					{
						photoTitle = params.getCatalogId();
					}
					else
					{
						photoTitle = params.getTitle();
					}
				}
			}

			MFSnsShareContent snsShareContent = new MFSnsShareContent();
			// Position is zero-based, so position 2 of size 10 reads as 3/10.
			snsShareContent.setContent("《" + photoTitle + "》 " + String.valueOf(params.getPosition() + 1) + "/" + String.valueOf(params.getSize()) + " ");
			String image = params.getItem().getBigImage();
			snsShareContent.setHideContent(image + " " + params.getContext().getString(R.string.app_share_name));
			String pcgroupAppSchema = params.getContext().getResources().getString(R.string.pcgroup_app_schema);
			String rewriteLink = "http://mrobot.pconline.com.cn/v3/cms/rewrite?u=" + image + "&w=" + pcgroupAppSchema + "://album-photo/ " + params.getContext().getString(R.string.app_share_name);
			snsShareContent.setQqWeiboHideContent(rewriteLink);
			snsShareContent.setImage(image);
			snsShareContent.setTitle("《" + photoTitle + "》");
			snsShareContent.setUrl(image);
			snsShareContent.setWapUrl(image);

			// Each per-platform success callback logs one Mofang event under the share-usage
			// label, with that platform's name. The generic success and failure callbacks do
			// nothing.
			MFSnsShareListener lisenter = new MFSnsShareListener() {
				
				public void onTencentWeiBoSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "腾讯微博");
				}
				
				public void onTencentQzoneSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "QQ空间");
				}
				
				public void onSucceeded(Context context)
				{
					
				}
				
				public void onSinaSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "新浪微博");
				}
				
				public void onRenrenSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "人人网");
				}
				
				public void onFailed(final Context context, final String message)
				{
					
				}
				
				public void onWeiXinSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "微信");
				}
				
				public void onTencentQQSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "QQ好友");
				}
				
				public void onWeiXinFriendsSucceeded(final Context context)
				{
					Mofang.onEvent(context, "分享功能使用", "微信朋友圈");
				}
				
				// The pause and resume hooks cast the context to Activity, so sharing must start
				// from an Activity context. Resume reporting is skipped when no resume name is
				// set.
				public void onPause(final Context context)
				{
					Mofang.onPause((Activity)context);
				}
				
				public void onResume(final Context context)
				{
					if (params.getMoFangResumeName() != null)
					{
						Mofang.onResume((Activity)context, params.getMoFangResumeName());
					}
				}
			};
			MFSnsService.share(params.getContext(), snsShareContent, lisenter);
		}
		else
		{
			ToastUtils.show(params.getContext(), R.drawable.app_toast_failure, "正在加载中,请稍后再试！");
		}
	}
}
