/*
 * Lets the user bind or unbind Sina Weibo and Tencent accounts, and tells the caller about each
 * change through setResult with a RESULT_* code and an empty Intent. Bound state comes from
 * MFSnsUtil.isAuthorized, and initSinaState/initTencentState show an unbind icon only while the
 * matching platform is authorized. Sina binds through MFSnsSSOLogin with a callback. Tencent binds
 * through the Tencent SDK: its token goes to TencentOauth on a worker thread, and doResultHandler
 * then checks the outcome on the main thread. onActivityResult forwards results to both login
 * helpers.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.TencentOauth;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.dialog.WaitDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity
{
    /**
     * Codes given to setResult. Only the last call before the screen closes reaches the caller, so
     * a bind followed by an unbind reports the unbind.
     */
    public static final int RESULT_BIND_SINA       = 4;
    public static final int RESULT_UNBIND_SINA     = 5;
    public static final int RESULT_BIND_TENCENT    = 6;
    public static final int RESULT_UNBIND_TENCENT  = 7;
    
    private LinearLayout btnBack;
    private TextView title;
    private Tencent mTencent;
    private RelativeLayout topBannerlayout;
    private LinearLayout llBindQQ;
    private LinearLayout llBindSina;
    private ImageView unbindQQ;
    private ImageView unbindSina;
    private MFSnsSSOLogin sinaSsoLogin;
    
    /**
     * Comma-separated permission list requested in mTencent.login.
     */
    private static final String		SCOPE = "get_user_info,get_simple_userinfo,"
			+ "get_user_profile,get_app_friends,add_share,add_topic"
			+ ",list_album,upload_pic,add_album,set_user_face,get_vip_info"
			+ ",get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    
    private WaitDialog waitDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_bind_account_activity);
        initView();
        registerLitener();
        // These run after initView because they change the visibility of the unbind icons that
        // initView looks up.
        initSinaState();
        initTencentState();
    }

    private void registerLitener()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BindAccountActivity.this.finish();
                BindAccountActivity.this.overridePendingTransition(0, R.anim.right_fade_out);
            }
        });
        llBindQQ.setOnClickListener(mOnClickListener );
        llBindSina.setOnClickListener(mOnClickListener);
        unbindQQ.setOnClickListener(mOnClickListener);
        unbindSina.setOnClickListener(mOnClickListener);
    }
    
    // platforms: 1 Sina Weibo, 2 Tencent QQ, 3 Tencent Weibo
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            int vId = v.getId();
            // The ids differ, so at most one of these separate checks matches a click.
            if(vId == R.id.personal_bind_account_ll_bind_qq){
               // The QQ row counts as bound when platform 3 is authorized, the same check that
               // initTencentState and doResultHandler use.
               Boolean isBind = MFSnsUtil.isAuthorized(BindAccountActivity.this, 3);
               if(isBind){
                   ToastUtils.show(BindAccountActivity.this, "已绑定");
               }else{
                   bindTencent();
               }
            }
            if(vId == R.id.personal_bind_account_ll_bind_sina){
                Boolean isBind = MFSnsUtil.isAuthorized(BindAccountActivity.this, 1);
                if(isBind){
                    ToastUtils.show(BindAccountActivity.this, "已绑定");
                }else{
                    bindSina();
                }
            }
            
            if(vId == R.id.personal_bind_account_iv_unbind_qq){
                unbindTencent();
            }
            if(vId == R.id.personal_bind_account_iv_unbind_sina){
                unbindSinaWeibo();
            }
        }
    };
    
    private void                initView()
    {
        topBannerlayout = (RelativeLayout) findViewById(R.id.app_top_banner_layout);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        
        btnBack                             = (LinearLayout)findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) findViewById(R.id.app_top_banner_left_text);
        title.setText("绑定帐号");
        
        llBindQQ = (LinearLayout)findViewById(R.id.personal_bind_account_ll_bind_qq);
        llBindSina = (LinearLayout)findViewById(R.id.personal_bind_account_ll_bind_sina);
        unbindQQ = (ImageView)    findViewById(R.id.personal_bind_account_iv_unbind_qq);
        unbindSina = (ImageView)findViewById(R.id.personal_bind_account_iv_unbind_sina);
       
        // Shared by both bind flows and by onResume, which cancels it when the screen comes back.
        waitDialog = new WaitDialog(this);
    }
    /**
     * 注销新浪微博
     */
    private void unbindSinaWeibo()
    {
        if(MFSnsUtil.loginOut(this, 1)){
            ToastUtils.show(this, "注销成功");
            Intent data = new Intent();
            // Tells the caller Sina was unbound, then initSinaState sets the icon from the new
            // authorization state.
            setResult(RESULT_UNBIND_SINA, data);
            initSinaState();
        }else{
            ToastUtils.show(this, "抱歉,注销失败!");
        }
    }
    /**
     * 注销腾讯微博
     */
    private void unbindTencent()
    {
        // Platform 3 is logged out first. Because of &&, platform 2 is logged out only if that
        // returns true, and the SDK logout below runs only when both return true.
        if(MFSnsUtil.loginOut(this, 3) && MFSnsUtil.loginOut(this, 2)){
            if(mTencent!= null){
                mTencent.logout(this);
            }else{
                // No instance exists yet if no Tencent bind was started in this screen, so one is
                // created just to log out.
                mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, this);
                mTencent.logout(this);
            }
            ToastUtils.show(this, "注销成功");
            Intent data = new Intent();
            setResult(RESULT_UNBIND_TENCENT, data);
           initTencentState();
        }else{
            ToastUtils.show(this, "抱歉,注销失败!");
        }
        
    }
    
    private void initTencentState(){
        Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
        if(isBind){
            unbindQQ.setVisibility(View.VISIBLE);
        }else{
            unbindQQ.setVisibility(View.GONE);
        }
    }
    private void initSinaState(){
        Boolean isBind = MFSnsUtil.isAuthorized(this, 1);
        if(isBind){
            unbindSina.setVisibility(View.VISIBLE);
        }else{
            unbindSina.setVisibility(View.GONE);
        }
    }
    private void bindTencent(){
        // The onError and onCancel callbacks of the Tencent login never touch this dialog, so it
        // is cancelled in onResume.
        waitDialog.show("正在处理......", true, null);
        tencentSSOLogin();
    }
    
    private void bindSina(){
        waitDialog.show("正在处理......", true, null);
        MFSnsAuthListener listener = new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                ToastUtils.show(BindAccountActivity.this, "已绑定分享到新浪微博");
                // The dialog may already be gone, since onResume cancels it too.
                if(waitDialog.isShowing()){
                    waitDialog.cancel();
                }
                Intent data = new Intent();
                setResult(RESULT_BIND_SINA, data);
                initSinaState();
            }
            public void onFail(Context context, String errMessage) {
                super.onFail(context, errMessage);
                if(waitDialog.isShowing()){
                    waitDialog.cancel();
                }
                ToastUtils.show(BindAccountActivity.this, "绑定失败："+errMessage);
            }
        };
        // A new helper for each bind, kept in a field so that onActivityResult can forward results
        // to it.
        sinaSsoLogin = new MFSnsSSOLogin();
        sinaSsoLogin.SSOLogin(this, 1, listener);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper gets results only after it has been created.
        if(sinaSsoLogin != null){
            sinaSsoLogin.onActivityResult(requestCode, resultCode, data);
        }
        if(mTencent!= null){
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Coming back from a login screen resumes this activity, so any wait dialog still open
        // from bindSina or bindTencent is closed here.
        if(waitDialog!= null && waitDialog.isShowing()){
            waitDialog.cancel();
        }
    }
    
    private void tencentSSOLogin(){
        // A new instance on each login replaces the earlier one, so onActivityResult forwards to
        // the latest.
        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, this);
        mTencent.login(this, SCOPE, new IUiListener() {
            @Override
            public void onError(UiError error) {
                ToastUtils.show(BindAccountActivity.this, "授权失败");
            }

            @Override
            public void onComplete(JSONObject values) {
                // optString returns "" for a missing key, so the task gets empty strings, not
                // null. The token exchange runs on a new thread and reports through
                // doResultHandler.
                new Thread(new GetUserInforTask(
                        values.optString("access_token"),
                        values.optString("expires_in"),
                        values.optString("openid")
                        )).start();
            }

            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Holds the three login values and passes them to TencentOauth.doResult on a worker thread.
     * The reply string is placed in msg.obj.
     */
    class GetUserInforTask implements Runnable{
        String access_token="";
        String expires_in ="";
        String open_id="";
        
        public GetUserInforTask(String access_token,String expires_in,String open_id){
            this.access_token = access_token;
            this.expires_in = expires_in;
            this.open_id = open_id;
        }
        @Override
        public void run()
        {
            String loginResultStr = new TencentOauth(BindAccountActivity.this).doResult(access_token, expires_in, open_id);
            Message msg = new Message();
            msg.obj =loginResultStr;
            doResultHandler.sendMessage(msg);
         }
    }

    /**
     * Bound to the main thread's looper when the activity is built, so it can show toasts and
     * change views. It judges success by checking platform-3 authorization again, not by reading
     * msg.obj, and it refreshes the icon in both cases.
     */
    Handler doResultHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            if(MFSnsUtil.isAuthorized(BindAccountActivity.this, 3)){
                ToastUtils.show(BindAccountActivity.this, "已绑定分享到QQ");
                Intent data = new Intent();
                setResult(RESULT_BIND_TENCENT, data);
            }else{
                ToastUtils.show(BindAccountActivity.this, "绑定失败");
            }
            initTencentState();
        }
    };
    
}
