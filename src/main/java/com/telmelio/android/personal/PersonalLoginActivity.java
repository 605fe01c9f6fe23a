/*
 * Lets the user log in with a username and password or through Sina or Tencent single sign-on, and
 * closes itself with RESULT_OK once AccountUtils reports success. Each path ends in the shared
 * loginResult callback. It cancels the wait dialog, clears isLogin and re-enables the login
 * button. On success it also logs an analytics event by account type and notifies GiftUtils. For
 * SSO, a user already authorized on that platform is checked for a bound account directly;
 * otherwise an MFSnsSSOLogin flow starts, and onActivityResult forwards its activity results.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.common.utils.SoftInputUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.widget.dialog.WaitDialog;

public class PersonalLoginActivity extends BaseActivity {

    private LinearLayout btnBack;
    private TextView title;
    private RelativeLayout topBannerlayout;

    private EditText etUsername, etPassword;
    private Button btnLogin;
    private ImageView btnLoginSina, btnLoginTencent;

    private WaitDialog waitDialog;

    /**
     * True while a password login started by login() is pending; while it is true the Sina and
     * Tencent buttons are ignored, and both loginResult callbacks reset it.
     */
    private boolean isLogin = false;

    /**
     * Kept as a field so onActivityResult can forward the authorization screen's result to the
     * flow that started it; it is null until the first unauthorized SSO attempt.
     */
    private MFSnsSSOLogin ssoLogin;
    String username, password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_login_activity);
        initView();
        registerListener();
    }

    private void registerListener() {
        btnBack.setOnClickListener(mOnClickListener);
        btnLogin.setOnClickListener(mOnClickListener);
        btnLoginSina.setOnClickListener(mOnClickListener);
        btnLoginTencent.setOnClickListener(mOnClickListener);
    }

    private void initView() {
        topBannerlayout = (RelativeLayout) findViewById(R.id.app_top_banner_layout);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        btnBack = (LinearLayout) findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) findViewById(R.id.app_top_banner_left_text);
        title.setText("登录");

        etUsername = (EditText) findViewById(R.id.personal_login_username);
        etPassword = (EditText) findViewById(R.id.personal_login_password);
        btnLogin = (Button) findViewById(R.id.personal_login_btn_login);
        btnLoginSina = (ImageView) findViewById(R.id.personal_login_btn_login_sina);
        btnLoginTencent = (ImageView) findViewById(R.id.personal_login_btn_login_tencent);
        waitDialog = new WaitDialog(this);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The ids are tested in separate ifs rather than else-if, which is equivalent because
            // a view has one id.
            if (id == R.id.app_top_banner_left_layout) {
                finish();
                overridePendingTransition(0,
                        R.anim.right_fade_out);
            }
            if (id == R.id.personal_login_btn_login) {
                login();
            }
            if (id == R.id.personal_login_btn_login_sina) {
                if(!isLogin){
                	sinaLogin();	
                }
            }
            if (id == R.id.personal_login_btn_login_tencent) {
            	if(!isLogin){
            		qqLogin();	
            	}
            }
        }
    };

    /**
     * Shared by password login and both SSO paths, so a change here affects every login method.
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {
        @Override
        public void onSuccess(Account account) {
        	isLogin = false;
        	if (waitDialog != null && waitDialog.isShowing()) {
        		waitDialog.cancel();
        	}
            ToastUtils.show(PersonalLoginActivity.this, "登录成功！");
            if (account != null) {
                // The type values match the checkBind calls below, with 2 for the Sina path and 3
                // for the Tencent path, while 1 is labelled as a passport login. All three report
                // under the same event id with different labels.
                if (account.getType() == 1) {
                    Mofang.onEvent(PersonalLoginActivity.this, "passport_login_success",
                            "通行证登录成功");
                } else if (account.getType() == 2) {
                    Mofang.onEvent(PersonalLoginActivity.this, "passport_login_success",
                            "新浪微博登录成功");
                } else if (account.getType() == 3) {
                    Mofang.onEvent(PersonalLoginActivity.this, "passport_login_success",
                            "腾讯账号登录成功");
                }
            }
            SoftInputUtils.closedSoftInput(PersonalLoginActivity.this);
            btnLogin.setClickable(true);
            // Setting RESULT_OK before finish lets a caller that used startActivityForResult see
            // that the login succeeded.
            PersonalLoginActivity.this.setResult(RESULT_OK);
            GiftUtils.onLoginSuccess(PersonalLoginActivity.this);
            PersonalLoginActivity.this.finish();
            PersonalLoginActivity.this.overridePendingTransition(0, R.anim.right_fade_out);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
        	isLogin = false;
        	if (waitDialog != null && waitDialog.isShowing()) {
        		waitDialog.cancel();
        	}
            ToastUtils.show(PersonalLoginActivity.this, errorMessage);
            SoftInputUtils.closedSoftInput(PersonalLoginActivity.this);
            btnLogin.setClickable(true);
        }
    };

    private void login() {
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();
        // Rejects only exactly empty fields; whitespace-only input is passed to
        // AccountUtils.login. Example: username "a" with an empty password shows the failure toast
        // and returns without starting a request.
        if ("".equals(username) || "".equals(password)) {
        	SoftInputUtils.closedSoftInput(this);
            ToastUtils.show(PersonalLoginActivity.this, R.drawable.app_toast_failure,
                    "用户名或密码不能为空！");
            return;
        }
        SoftInputUtils.closedSoftInput(this);
        // Starts the request before showing the dialog and disabling the button; the loginResult
        // callbacks undo both and clear isLogin.
        AccountUtils.login(PersonalLoginActivity.this, username, password,loginResult);
        waitDialog.show("正在登录......",
                true, null);
        btnLogin.setClickable(false);
        isLogin = true;
    }

    private void sinaLogin() {
        // MFSnsUtil and MFSnsSSOLogin take platform 1 for Sina, while checkBind receives account
        // type 2 for the same platform.
        if (MFSnsUtil.isAuthorized(PersonalLoginActivity.this, 1)) {
            waitDialog.show(
                    "正在登录......", true, null);
            MFSnsUser user = MFSnsUtil.getOpenUser(PersonalLoginActivity.this, 1);
            AccountUtils.checkBind(PersonalLoginActivity.this, user, 2,
                    loginResult);
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                	PersonalLoginActivity.this.waitDialog.show("正在登录......", true, null);
            		AccountUtils.checkBind(PersonalLoginActivity.this, openUser, 2, 
            					loginResult);
                }

                @Override
                public void onFail(Context context, String errMessage) {
                    super.onFail(context, errMessage);
                    ToastUtils.show(PersonalLoginActivity.this, "授权失败：" + errMessage);
                }
            };
            // Each new flow replaces the previous one in ssoLogin, so onActivityResult forwards to
            // the most recent attempt.
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(PersonalLoginActivity.this, 1,
                    listener);
        }
    }

    private void qqLogin() {
    	// Tencent uses 3 both as the MFSnsUtil platform id and as the checkBind account type.
    	if (MFSnsUtil.isAuthorized(this, 3)) {
    		waitDialog.show("正在登录......",
    				true, null);
    		MFSnsUser user = MFSnsUtil.getOpenUser(this, 3);
    		if (user != null) {
    			AccountUtils.checkBind(this, user, 3, 
    					loginResult);
    		} 
        } else {
        	MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                	PersonalLoginActivity.this.waitDialog.show("正在登录......", true, null);
            		AccountUtils.checkBind(PersonalLoginActivity.this, openUser, 3, 
            				loginResult );
                }

                @Override
                public void onFail(Context context, String errMessage) {
                    super.onFail(context, errMessage);
                    ToastUtils.show(PersonalLoginActivity.this, "授权失败：" + errMessage);
                }
            };
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(PersonalLoginActivity.this, 3, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for SSO: the authorization screen returns here, and the flow completes only once
        // the result reaches ssoLogin.
        if(ssoLogin != null){
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "登录页");
        // Cancels a wait dialog still showing when this screen resumes, such as on return from the
        // SSO authorization screen.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
