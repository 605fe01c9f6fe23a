/*
 * Lets a user submit a text comment and a star score for the item whose id comes in the extra
 * "key_id". onCreate reads the id, builds the banner with a code-made "提交" label, wires the
 * listeners, fetches an existing score to prefill the rating bar, and checks the login box if an
 * account is already signed in. The login checkbox, isLogin and userName change together. Checking
 * the box either adopts the signed-in account or opens the login screen, whose result
 * onActivityResult handles; unchecking falls back to the default nickname. Submitting checks the
 * id and text, passes them with the whole-star rating and isLogin to CommentsUtil.writeGameScore,
 * and turns its callbacks into toasts, closing the screen on success.
 */
package com.telmelio.android.recommened.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.AppCommentScore;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CommentsUtil;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.personal.PersonalLoginActivity;

import java.util.List;

import org.json.JSONObject;

public class AppWriteCommentsActivity extends BaseActivity {

    private CheckBox btnLogin;
    private TextView tvUsername;
    private EditText etContent;
    private RatingBar rtScore;
    private View topBanner, topBack;
    private LinearLayout topCommit;

    /**
     * gameId stays null when there are no extras or no "key_id", and submit then refuses; userName
     * holds either the account display name or the default nickname.
     */
    private String gameId, userName;
    /**
     * Passed to writeGameScore on submit; the checkbox listener and onActivityResult keep it in
     * step with btnLogin.
     */
    private boolean isLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_write_comment_activity);
        Bundle b = getIntent().getExtras();
        if (b != null)
            gameId = b.getString("key_id");
        initialize();
        registerListener();
        // The score response arrives asynchronously and replaces the 5.0 default from initialize
        // only when the grade parses as a number.
        getUserScore();
        // Runs after registerListener, so setChecked(true) fires the listener, which fills
        // userName and tvUsername from the signed-in account.
        if (AccountUtils.isLogin(this)) {
            isLogin = true;
            btnLogin.setChecked(true);
        }
    }

    private void getUserScore() {
        HttpGetMethod.getInstance().getGameCommentScore(this, gameId,
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onFailure(Context cxt, Throwable error,
                                          String content) {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        AppCommentScore commentScore = parseData(jsonObject);
                        if (commentScore != null) {
                            String score = commentScore.getGrade();
                            // e.g. a grade of "4" sets the bar to 4.0 stars; a null or non-numeric
                            // grade leaves the current rating as it is.
                            if (score != null && NumberUtils.isNumber(score))
                                rtScore.setRating(Float.parseFloat(score));
                        }
                    }
                }, true);
    }

    /**
     * Reads the list under "result" and returns only its first element; a null input, a null bean,
     * an empty list or any parse exception (silently swallowed) all yield null.
     */
    private AppCommentScore parseData(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        try {
            PageBean bean = PageBean.parse(jsonObject, "result",
                    AppCommentScore.class.getName());
            if (bean != null) {
                List<AppCommentScore> temp = (List<AppCommentScore>) bean.getList();
                if (temp != null && temp.size() > 0)
                    return temp.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "App写评论");
        CountUtils.incCounterAsyn(Config.COUNT_APP_CMT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private void initialize() {
        btnLogin = (CheckBox) findViewById(R.id.game_write_comment_btn_login);
        tvUsername = (TextView) findViewById(R.id.game_write_comment_tv_user_name);
        etContent = (EditText) findViewById(R.id.game_write_comment_et_content);
        rtScore = (RatingBar) findViewById(R.id.game_write_comment_rt_score);

        topBanner = findViewById(R.id.app_top_banner_layout);
        topBack = topBanner.findViewById(R.id.app_top_banner_left_layout);
        topCommit = (LinearLayout) topBanner.findViewById(R.id.app_top_banner_right_layout1);

        rtScore.setRating(5.0f);
        // Listeners are not attached yet, because registerListener runs after initialize, so this
        // call triggers nothing.
        btnLogin.setChecked(false);

        ((TextView)topBanner.findViewById(R.id.app_top_banner_left_text)).setText("写评论");
        SkinUtils.setSkin(this, topBanner, "app_top_banner_layout_bg.png");
        // The label's color comes from a color state list so it can change with view state; the
        // click listener goes on the enclosing topCommit layout, not on this text view.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setText("提交");
        ColorStateList stateList = getResources().getColorStateList(R.drawable.write_comment_commit_text_bg);
        textView.setTextColor(stateList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.convertDIP2PX(this, 10);
        topCommit.addView(textView, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. On RESULT_OK the box is checked only if an account is now
        // signed in, otherwise state is left unchanged. Any other result resets to the unchecked
        // default nickname.
        if (resultCode == Activity.RESULT_OK) {
            if (AccountUtils.isLogin(this)) {
                Account account = AccountUtils.getLoginAccount(this);
                if (account != null) {
                    userName = account.getDisplayName();
                    tvUsername.setText(userName == null ? "米牛游戏网友" : userName);
                }
                isLogin = true;
                // Checking the box here also fires the listener, which sets userName and
                // tvUsername again from the same account.
                btnLogin.setChecked(true);
            }
        } else {
            btnLogin.setChecked(false);
            isLogin = false;
            userName = "米牛游戏网友";
            tvUsername.setText(userName);
        }
    }

    private void registerListener() {
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isEmpty rejects only zero-length text; text made only of spaces is sent as it
                // is.
                final String content = etContent.getText().toString();
                if (gameId == null) {
                    ToastUtils.show(AppWriteCommentsActivity.this,
                            R.drawable.app_toast_failure, "暂时无法操作");
                    return;
                } else if (content.isEmpty()) {
                    ToastUtils.show(AppWriteCommentsActivity.this, "说点什么吧~");
                    return;
                }

                // The float rating is cast to int, which drops any fraction, e.g. 3.5 stars is
                // sent as 3.
                CommentsUtil.writeGameScore(AppWriteCommentsActivity.this,
                        gameId, content, (int) rtScore.getRating(), isLogin,
                        new CommentsUtil.OnCommentOperateListener() {

                            @Override
                            public void onSuccess(Bundle result) {
                                // A null result bundle shows no toast and leaves the screen open.
                                if (result != null) {
                                    ToastUtils.show(
                                            AppWriteCommentsActivity.this,
                                            "" + result.getString("message"));
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                if (msg != null)
                                    ToastUtils.show(
                                            AppWriteCommentsActivity.this,
                                            R.drawable.app_toast_failure, "" + msg);
                            }

                            @Override
                            public void onError(int errorCode) {
                                String error;
                                // Maps the known codes: -44 to "not logged in" and -11 to a
                                // network error; any other code gets a generic unknown-error
                                // message.
                                switch (errorCode) {
                                    case -44:
                                        error = "您还未登录";
                                        break;
                                    case -11:
                                        error = "网络异常,请检查网络连接";
                                        break;
                                    default:
                                        error = "未知错误";
                                        break;
                                }
                                ToastUtils.show(AppWriteCommentsActivity.this,
                                        R.drawable.app_toast_failure, error);
                            }
                        });
            }
        });
        btnLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking always switches to the default nickname and clears isLogin, without
                // signing the account out.
                if (!isChecked) {
                    isLogin = false;
                    userName = "米牛游戏网友";
                    tvUsername.setText(userName);
                } else {
                    // When signed in, the account is adopted; a null account leaves isLogin and
                    // the name unchanged. When signed out, the login screen opens with request
                    // code 100, and the box stays checked until onActivityResult settles it.
                    if (AccountUtils.isLogin(AppWriteCommentsActivity.this)) {
                        Account account = AccountUtils.getLoginAccount(AppWriteCommentsActivity.this);
                        if (account != null) {
                            userName = account.getDisplayName();
                            isLogin = true;
                            tvUsername.setText(userName == null ? "米牛游戏网友" : userName);
                        }
                    } else {
                        IntentUtils.startActivityForResult(
                                AppWriteCommentsActivity.this,
                                PersonalLoginActivity.class, null,
                                100);
                    }
                }
            }
        });
    }
}
