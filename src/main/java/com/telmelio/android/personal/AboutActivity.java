/*
 * Shows the about screen with the app version and a button that follows an account on Sina Weibo.
 * Tapping the button either uses an existing platform-1 authorization or starts an SSO login,
 * whose success callback takes the same path. In both cases addAttention calls the follow API on a
 * background thread and posts a status code to addAttentionHandler, which shows a toast on the
 * main thread. onActivityResult passes login results to the SSO helper, and onPause/onResume
 * report the page to Mofang.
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

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity
{

    private LinearLayout btnBack;
    
    private TextView title;

    private RelativeLayout topBannerlayout;
    
    private ImageView ivAttentionUs;
    private TextView  tvCurrentVersion;
    
    /**
     * Created only when attentionUs has to start a login, so it stays null otherwise, and
     * onActivityResult checks for that before forwarding.
     */
    private MFSnsSSOLogin ssoLogin;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_about_activity);
        // initView must run before registerListener because it fills the btnBack and ivAttentionUs
        // fields that registerListener attaches listeners to.
        initView();
        registerListener();
    }
    
    /**
     * One listener serves the back button and the follow image, choosing the action by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            int vId = v.getId();
            
            if(vId == R.id.app_top_banner_left_layout){
                AboutActivity.this.finish();
                // Called right after finish so the closing screen plays right_fade_out, with 0
                // meaning no animation for the screen that comes back.
                AboutActivity.this.overridePendingTransition(0, R.anim.right_fade_out);
            }
            if(vId == R.id.personal_about_iv_attentionUs){
                attentionUs();
            }
        }
        
    };
    
    
    
    
    private void registerListener()
    {
        btnBack.setOnClickListener(mOnClickListener);
        ivAttentionUs.setOnClickListener(mOnClickListener);
    }

    private void                initView()
    {
        topBannerlayout = (RelativeLayout) findViewById(R.id.app_top_banner_layout);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        
        // The default drawable is set first, then SkinUtils.setSkin is given the same layout and
        // an image file name.
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        
        btnBack                             = (LinearLayout)findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) findViewById(R.id.app_top_banner_left_text);
        title.setText("关于我们");
        ivAttentionUs = (ImageView)findViewById(R.id.personal_about_iv_attentionUs);
        tvCurrentVersion = (TextView)findViewById(R.id.personal_about_tv_current_version);
        tvCurrentVersion.setText(Env.versionName);
    }
    
    // platform 1: Sina Weibo
    private void attentionUs(){
        // Both branches end in addAttention: an authorized user's stored token is used at once,
        // otherwise the login callback reads the token after sign-in.
        if(MFSnsUtil.isAuthorized(this, 1)){
            String access_token =  MFSnsUtil.getOpenUser(this, 1).getAccessToken();
            addAttention(access_token);
        }else{
            // Only onSucceeded is overridden here, so a failed login never reaches addAttention
            // through this listener.
            MFSnsAuthListener listener = new MFSnsAuthListener(){
                @Override
                public void onSucceeded(Context context, MFSnsUser user) {
                    String access_token =  MFSnsUtil.getOpenUser(AboutActivity.this, 1).getAccessToken();
                    addAttention(access_token);
                }
            };
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(this, 1, listener);
        }
        
    }
    /**
     * Created with the activity on the main thread, so messages sent from the worker thread in
     * addAttention are handled there, where a toast can be shown.
     */
    Handler addAttentionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            String toastStr = "关注成功";
            if(msg.arg1 == 0){
                toastStr = "关注成功";
            }else if(msg.arg1 == 1){
                toastStr = "已经添加过关注";
            }else{
                toastStr = "关注失败";
            }
            ToastUtils.show(AboutActivity.this, toastStr);
        }
    };


    private void addAttention(final String access_token){
        // Runs on a new thread because addAttentionSina returns only after the network reply, and
        // the outcome reaches the UI through addAttentionHandler.
        new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                String jsonStr = MFSnsUtil.addAttentionSina(access_token, "手玩吧");
                Message msg = new Message();
                try
                {
                    // Example: a reply with a non-empty "id" gives arg1 0. {"error_code":400} has
                    // no id, so optString returns "" and arg1 becomes 1. Any other error code, or
                    // text that is not JSON, gives 2.
                    JSONObject obj = new JSONObject(jsonStr);
                    String id = obj.optString("id");
                    // arg1: 0 followed, 1 already followed (error 400), 2 failed
                    if(id == null || "".equals(id)){
                        if(obj.optInt("error_code") == 400){
                            msg.arg1 = 1;
                        }else{
                            msg.arg1 = 2;
                        }
                    }else {
                        msg.arg1 = 0;
                    }
                }
                catch (JSONException e)
                {
                    msg.arg1 = 2;
                    e.printStackTrace();
                }
                // Sent on each path through the try/catch, parse failure included, so the user
                // sees a toast whatever the reply.
                addAttentionHandler.sendMessage(msg);
                
            }
        }).start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only when attentionUs started a login in this screen.
        if(ssoLogin != null){
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Mofang.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The page name passed here matches the banner title set in initView.
        Mofang.onResume(this, "关于我们");
    }
}
