/*
 * Base full-screen photo viewer. onCreate makes the window full screen, builds the shared static
 * image fetcher once, inflates the layout, reads the title, start position, photo list and id from
 * the Intent, and then builds a ControlSlipViewPager. The pager is backed by a PhotosPagerAdapter
 * over the same list object the activity fills. Gestures from the photo pages and page selection
 * are forwarded to abstract hooks. A JSON handler either passes the response to onSuccessed or
 * shows the error view and calls onFailured. The singleTap flag gates tap handling: a failure that
 * shows the error view clears it, and the next successful load sets it again.
 */
package com.telmelio.android.common.photos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.ScreenShot;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PhotosBaseActivity extends BaseActivity {
	
	// 图片列表在Intent中的键
	public final static String TRANSFER_LIST = "transfer_list";
	// 图片加载器
	protected static ImageFetcher photosImageFetcher;
	// 容器
	protected FrameLayout baseLayout;
	// viewpager
	protected ControlSlipViewPager viewPager;
	// 装载图片的列表
	protected List<BeanInterface> list;
	// 图片适配器
	protected PhotosPagerAdapter pagerAdapter;
	// 加载异常时显示的view
	protected ImageView exception;
	// 点击事件所标记的
	protected boolean singleTap = true;
	// viewpager向左划动事件标记
	protected boolean left;
	// viewpager向右划动事件标记
	protected boolean right;
	// 图片总数量
	protected int photosCount;
	// 加载异常时显示的view是否显示
	protected boolean excepViewGone;
	// 图集页传过来的标题
	protected String title;
	// 图集页传过来的id号，用于请求图片数据
	protected String id_2;
	// 外传过来当前页的位置
	protected int position;
	// 当前图片进行预览或切换事件的监听
	protected PhotosInPreOrNextListener inListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so both window settings
		// come ahead of super.onCreate and the inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setLoadedImgSize(600, 500);
		// The fetcher is static, so the first viewer builds it from its application context. Later
		// viewers in the same process reuse it.
		if (photosImageFetcher == null) {
			photosImageFetcher = ImageFetcherUtils.instanceImageFecher(
					super.getApplicationContext(), getSupportFragmentManager(),
					buildParams);
		}
		// The list must exist before getTransferData fills it and before initView hands this same
		// instance to the adapter. Later additions reach the pager only through
		// notifyDataSetChanged.
		list = new ArrayList<BeanInterface>();
		LayoutInflater inflate = getLayoutInflater();
		View view = inflate.inflate(
				R.layout.photos_base_big_image_activity, null);
		baseLayout = (FrameLayout) view
				.findViewById(R.id.photos_base_big_image_layout);
		setContentView(view);
		PhotosService.initAnim(this);
		// Order matters here: initView reads position, list and id_2, and getTransferData sets
		// them.
		getTransferData();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void getTransferData() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("key_title");
			position = intent
					.getIntExtra("key_position", 0);
			// Unchecked cast: the extra must be a serializable List of ScreenShot, because the
			// adapter and share later cast each item to ScreenShot.
			List<ScreenShot> tempList = (List<ScreenShot>) intent
					.getSerializableExtra(TRANSFER_LIST);
			if (tempList != null && !tempList.isEmpty()) {
				list.addAll(tempList);
				photosCount = list.size();
			}
			id_2 = intent.getStringExtra("key_id");
		}
		onGetTransfer();
		
	}

	/**
	 * <p>
	 * 从上一页传递过来的数据的后续处理
	 * <p>
	 * 
	 */
	protected abstract void onGetTransfer();
	
	
	@SuppressWarnings("deprecation")
	private void initView() {
		viewPager = (ControlSlipViewPager) findViewById(R.id.photos_base_big_image_viewpager);
		exception = (ImageView) findViewById(R.id.photos_base_big_imag_exception);
		exception.setOnClickListener(clickListener);
		findViewById(R.id.photos_base_big_image_wait_loading_layout)
				.setOnClickListener(clickListener);
		pagerAdapter = new PhotosPagerAdapter(this, list, photosImageFetcher);
		viewPager.setAdapter(pagerAdapter);
		// When the list is still empty, ViewPager ignores this call because the adapter has no
		// pages. A list that arrives later starts at page 0.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		setImgaeViewTouchListener();
		// Data passed in the Intent is shown directly. A network load starts only when no list
		// came and a non-empty id did.
		if (list != null && !list.isEmpty()) {
			notifyDataSetChanged();
		}else if(!TextUtils.isEmpty(id_2)){
			loadData();
		}
	}

	protected void loadData() {
		// The request is asynchronous, and its result arrives in jsonHttoHandler. Nothing is
		// requested when the address is null or empty.
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			CacheParams cacheParams = new CacheParams(2, false);
			AsyncDownloadUtils.getJson(this.getApplicationContext(), url, cacheParams, jsonHttoHandler);
		}

	}

	private String getUrl() {
		// TODO 请求地址的配置
		return null;
	}

	private void setImgaeViewTouchListener() {
		// The same listener goes to every page the adapter creates, so it must be set before the
		// adapter builds any page.
		pagerAdapter
				.setTouchListener(new PhotoViewAttacher.PhotoViewAttacherTouchLListener() {

					@Override
					public void singleTap() {
						// Taps are dropped while the flag is false, which is while the error view
						// is showing after a failed load.
						if (singleTap) {
							PhotosBaseActivity.this.singleTap();
						}
					}

					@Override
					public void left() {
						// left and right record the direction of the last horizontal swipe, and
						// exactly one of them is true, before the subclass hook runs.
						left = true;
						right = false;
						viewPagerLeft();
					}

					@Override
					public void right() {
						left = false;
						right = true;
						viewPagerRight();
					}

					@Override
					public void up() {
						PhotosBaseActivity.this.viewPagerUp();
					}

					@Override
					public void down() {
						PhotosBaseActivity.this.viewPagerDown();
					}

					@Override
					public boolean action() {
						return true;
					}
				});
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int scrolledPosition, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int selctedPosition) {
			// Only page selection is forwarded, through the hook named onPageScrolled. Scroll
			// progress and scroll state changes are ignored.
			PhotosBaseActivity.this.onPageScrolled(selctedPosition);
		}

	};

	private void displayData() {
		if (list != null && !list.isEmpty()) {
			excepViewGone = true;
		}
		// 根据点击图片的position改变ViewPager索引
		if (list.size() > position) {
			viewPager.setCurrentItem(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * <p>
	 * 加载成功后，需要写的数据在此回调
	 * <p>
	 * @param object
	 */
	protected abstract void onSuccessed(JSONObject object);

	/**
	 * <p>
	 * 加载失败后， 需要改变根布局
	 * <p>
	 */
	protected abstract void onFailured();

	/**
	 * <p>
	 * 默认加载异常时状态
	 * <p>
	 */
	protected abstract void onExceptionViewVisible();

	protected void reLoadData() {
		// 重加载时界面重置
		onReLoad();
		exception.setVisibility(View.GONE);
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
		handler.postDelayed(r, 100);
	}
	
	/**
	 * <p>
	 * 重加载时界面的初始化
	 * <p>
	 */
	protected abstract void onReLoad();

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper, the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			loadData();
		}
	};

	/**
	 * <p>
	 * 点击事件
	 * <p>
	 */
	protected abstract void singleTap();

	/**
	 * <p>
	 * viewpager向左划动事件
	 * <p>
	 */
	protected abstract void viewPagerLeft();

	/**
	 * <p>
	 * viewpager向右划动事件
	 * <p>
	 */
	protected abstract void viewPagerRight();

	/**
	 * <p>
	 * viewpager向上划动事件
	 * <p>
	 */
	protected abstract void viewPagerUp();

	/**
	 * <p>
	 * viewpager向下划动事件
	 * <p>
	 */
	protected abstract void viewPagerDown();

	/**
	 * <p>
	 * viewpager翻页回调，selctedPosition ：当前图片在viewpager的位置
	 * <p>
	 * 
	 */
	protected abstract void onPageScrolled(int selctedPosition);

	protected void notifyDataSetChanged() {
		// The adapter answers POSITION_NONE for every page, so this rebuilds all pages from the
		// current list contents.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Callbacks for loadData. A success re-enables taps and updates the count. A failure notifies
	 * inListener, may show the error view, and always ends with onFailured.
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			if (!singleTap) {
				singleTap = true;
			}
			// optInt yields 0 when "total" is missing. The count is set before onSuccessed, so the
			// subclass already sees the new value.
			photosCount = response.optInt("total");
			onSuccessed(response);
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// inListener is optional, and nothing in this class assigns it, so the null check is
			// required.
			if(inListener != null){
				inListener.inFailure();
			}
			// The error view, the disabled taps and onExceptionViewVisible apply only while
			// excepViewGone is false. onFailured runs in every case.
			if (!excepViewGone) {
				exception.setVisibility(View.VISIBLE);
				singleTap = false;
				onExceptionViewVisible();
			}
			onFailured();
			
		}
		
		
	};

	/**
	 * 
	 * @param position 标识当前图片在预览图片list的索引
	 * @param mofangResumName 魔方图片终端页定义的名称变量
	 */
	protected void share(int position, String mofangResumName) {
		// The position must be below the list size. An empty list or a position past the end shows
		// the network error toast instead of sharing. The item is cast to ScreenShot.
		if (list != null && list.size() > position) {
			ScreenShot item = (ScreenShot) list.get(position);
			PhotosShareParams params = new PhotosShareParams();
			params.setContext(this).setPosition(position).setItem(item)
					.setSize(list.size()).setCatalogId("1234564567898")
					.setTitle(title).setMoFangResumeName(mofangResumName);
			PhotosService.photosShare(params);
		}else{
			ToastUtils.showNetworkException(getApplicationContext());
		}
	}

	/**
	 * <p>
	 * 此方法进行图片的下载
	 * <p>
	 * 
	 * @param position 标识当前图片在下载图片list的索引
	 * @param mofangEent 
	 * 					true: 进行魔方使用图集终端页「成功下载图片」事件的统计
	 * 					false: 不进行魔方统计
	 */
	protected void setDetailImageDownload(int position, final boolean mofangEent) {
		// The same size check as share applies. Out of range, only the failure toast shows. The
		// file is named from PhotosService's cache key of the big image URL plus ".jpg", inside
		// CacheManager.downloadDir.
		if (list != null && list.size() > position) {
			ScreenShot photo = (ScreenShot) list.get(position);
			String bigImags = photo.getBigImage();
			String fileName = PhotosService.getCacheKey(bigImags) + ".jpg";
			ImageFetcherUtils.saveImageToDisk(bigImags, new File(
					CacheManager.downloadDir, fileName), new ImageFetcherUtils.SaveImageListener() {

				@Override
				public void onSuccess() {
					// The Mofang download event is recorded only when the caller asks for it. The
					// success toast shows in either case.
					if(mofangEent){
						// 使用魔方统计下载成功事件
						Mofang.onEvent(PhotosBaseActivity.this,
								"图集终端页", "成功下载图片");
					}
					ToastUtils.showUpImgDownText(
							getApplicationContext(),
							R.drawable.app_toast_sucess,
							"图片已保存在"
									+ CacheManager.downloadDir);
				}

				@Override
				public void onFailure(int failType) {
					super.onFailure(failType);
					ToastUtils.showUpImgDownText(getApplicationContext(),
							R.drawable.app_toast_cancle, "图片保存失败");
				}
			});
		}else{
			ToastUtils.showUpImgDownText(getApplicationContext(),R.drawable.app_toast_cancle, "图片保存失败");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 统计事件
		Mofang.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setScreenLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setScreenPortait();
		}
	}
	
	/**
	 * <p>
	 * 横屏
	 * <p>
	 * 
	 */
	protected abstract void setScreenLandscape();

	/**
	 * <p>
	 * 竖屏
	 * <p>
	 * 
	 */
	protected abstract void setScreenPortait();

	/**
	 * A tap on the waiting overlay acts like a photo tap. A tap on the error image retries through
	 * reLoadData.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.photos_base_big_image_wait_loading_layout) {
				singleTap();
			} else if (id == R.id.photos_base_big_imag_exception) {
				reLoadData();
			}
		}
	};
}
