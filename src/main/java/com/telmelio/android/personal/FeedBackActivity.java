/*
 * Shows a feedback screen where the user types a message of up to 150 characters, sees earlier
 * feedback and replies in a list, and submits new entries through MFFeedbackService. onCreate
 * binds the views, asks the service for replies and then attaches listeners. Both reply callbacks
 * post to updateHandler, which reloads every locally stored reply and rebuilds the list adapter.
 * publish checks the network and the length, appends the new entry to the shared data list and
 * submits it. submitHandler then clears the input or shows a failure toast, depending on the
 * result code.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.NetworkUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.utils.SoftInputUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.personal.adapter.FeedBackListAdapter;

import java.util.List;

/**
 * 意见反馈页面
 * 
 */
public class FeedBackActivity extends BaseActivity {

	/**
	 * Upper bound on feedback length, used both by the live counter in the text watcher and by the
	 * length check in publish.
	 */
	private static final int MAXCOUTN = 150; // 最大输入字数

	private RelativeLayout topBannerlayout; // 标题
	private LinearLayout btnBack; // 返回
	private TextView title; // 标题内容

	private EditText editText;
	private TextView tvTip; // 提示
	private Button btnPublish;
	private ListView listView;
	/**
	 * Locally stored feedback entries and replies. It stays null until updateHandler runs, and
	 * publish appends to it directly so the new entry appears before submission finishes.
	 */
	private List<MFFeedback> data;
	private FeedBackListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.personal_feed_back_activity);
		// initView runs first because registerListener and the update callback both use the view
		// fields it sets.
		initView();
		initData();
		registerListener();

	}

	private void initData() {
		// Both outcomes send the same message, so the list is rebuilt from local storage whether
		// or not new replies arrived. The handler runs handleMessage on the looper it was created
		// on.
		MFFeedbackService.update(this, new MFFeedbackReplyListener() {
			@Override
			public void onDetectedNothing() {
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onDetectedNewReplies(List<MFFeedback> feedbacks) {
				updateHandler.sendEmptyMessage(0);
			}
		});
	}

	private void registerListener() {
		btnBack.setOnClickListener(mOnClickListener);
		btnPublish.setOnClickListener(mOnClickListener);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Length counts the UTF-16 chars of the whole text, so 40 chars shows 110
				// remaining and 153 shows an overflow of 3 in red.
				String str = editText.getText().toString();
				int length = str.length();
				if (length == 0) {// 无输入时显示初始提示文字
					tvTip.setText("还可以输入150个字");
					tvTip.setTextColor(getResources().getColor(R.color.black));
				} else if (MAXCOUTN < length) {
					int passNum = length - MAXCOUTN;
					tvTip.setVisibility(View.VISIBLE);
					tvTip.setText("超出 " + passNum + " 个字");
					tvTip.setTextColor(getResources().getColor(R.color.red));
				} else if (length != 0 && !"".equals(str)) {
					tvTip.setVisibility(View.VISIBLE);
					tvTip.setText("还可以输入" + (MAXCOUTN - str.length()) + "个字");
					tvTip.setTextColor(getResources().getColor(R.color.black));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initView() {
		topBannerlayout = (RelativeLayout) findViewById(R.id.app_top_banner_layout);
		topBannerlayout
				.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getApplicationContext(), topBannerlayout,
				"app_top_banner_layout_bg.png");
		btnBack = (LinearLayout) findViewById(R.id.app_top_banner_left_layout); // 返回
		title = (TextView) findViewById(R.id.app_top_banner_left_text);
		title.setText("意见反馈"); // 屏幕主类型标题名称
		editText = (EditText) findViewById(R.id.personal_feed_back_et);

		tvTip = (TextView) findViewById(R.id.personal_feed_back_tv_tip);
		btnPublish = (Button) findViewById(R.id.personal_feed_back_btn_publish);
		listView = (ListView) findViewById(R.id.personal_feed_back_lv);
	}

	/**
	 * Shared by the back button and the publish button, and dispatched by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.app_top_banner_left_layout) { // 返回
				finish();
				// Called right after finish so the closing screen uses the right fade-out
				// animation and no enter animation.
				overridePendingTransition(0, R.anim.right_fade_out);
			}
			if (viewId == R.id.personal_feed_back_btn_publish) {
				publish();
			}

		}

	};

	// 发表信息
	private void publish() {
		// The network is checked first so nothing is added to the list while offline.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(this, "未找到网络连接！");
			return;
		}
		// Text that is only whitespace counts as empty because of trim, but the length limit below
		// is checked against the untrimmed text.
		if (editText.getText() == null
				|| ("".equals(editText.getText() == null ? null : editText
						.getText().toString().trim()))) {
			ToastUtils.show(this, R.drawable.app_toast_failure, "提交内容为空,请填写内容！");
		} else if (editText.getText() != null
				&& editText.getText().length() > MAXCOUTN) {
			ToastUtils.show(this, R.drawable.app_toast_failure,
					"意见内容请不要超过" + MAXCOUTN + "字！");
		} else {
			MFFeedback feedback = new MFFeedback(editText.getText().toString());
			feedback.setUserType(0);
			// The timestamp is whole seconds as a string, so 12345678 ms gives "12345".
			feedback.setTimestamp(System.currentTimeMillis() / 1000 + "");
			// If updateHandler has not loaded data yet, load it from local storage first.
			if (data == null) {
				// handleMessage is called directly rather than posted, so data and adapter are
				// filled synchronously before the check below.
				updateHandler.handleMessage(updateHandler.obtainMessage(0));
			}
			if (data != null) {
				// The entry is added before submission and stays in the list whatever the submit
				// result is.
				data.add(feedback);
				adapter.notifyDataSetChanged();

				MFFeedbackService.submit(this, feedback,
						new MFFeedbackSubmitListener() {
							@Override
							public void onSubmitSucceeded(MFFeedback feedback) { // 信息提交成功，返回所提交的反馈
								// submitHandler treats what == 1 as success and any other value,
								// such as the -1 below, as failure.
								submitHandler.sendEmptyMessage(1);
							}

							@Override
							public void onSubmitFailed() { // 信息提交失败
								submitHandler.sendEmptyMessage(-1);
							}
						});
			}
		}
	}

	/**
	 * 关闭输入框
	 */
	private void closeSoftInput() {
		// A focused view is needed for its window token, so with no focus there is no keyboard to
		// hide.
		View focusView = getCurrentFocus();
		if (focusView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		// The keyboard is hidden each time the screen pauses.
		closeSoftInput();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "意见反馈");
	}

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Clearing the text also fires the watcher, which resets the tip to the initial
				// count.
				editText.setText("");
				SoftInputUtils.closedSoftInput(FeedBackActivity.this);
			} else {
				ToastUtils.show(FeedBackActivity.this, "反馈未成功,请稍候再试!");
				SoftInputUtils.closedSoftInput(FeedBackActivity.this);
			}
		}
	};
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each run reloads all stored replies and replaces the adapter instead of notifying
			// the old one. After this, data is the fresh list that publish appends to, and
			// selection 0 scrolls to the top.
			data = MFFeedbackService.getLocalAllReply(FeedBackActivity.this);
			adapter = new FeedBackListAdapter(FeedBackActivity.this, data,
					imageFetcher);
			listView.setAdapter(adapter);
			listView.setSelection(0);
		}
	};
}
