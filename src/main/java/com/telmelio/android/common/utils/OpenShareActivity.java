/*
 * Shows a bottom share sheet for content passed in through share(), which stores a static listener
 * and starts this activity with the content as a serialized "content" extra. onCreate builds the
 * views and popup, loads the content and wires one shared click listener, then creates the WeChat
 * and Tencent SDK clients. Choosing Sina Weibo (1), Tencent Weibo (2) or QQ Zone (3) opens a popup
 * editor with a character counter. Submit either posts on sendThread and reports through
 * doResultHandler on the main thread, or starts an SSO login first. The WeChat and QQ-friend
 * buttons send straight through their SDKs, and remote images must finish downloading
 * (imageDownDone) before any share that uses them.
 */
package com.telmelio.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.widget.dialog.WaitDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

/**
 * 用来填写微博内容页面
 */
public class OpenShareActivity extends Activity {
    /**
     * Filled in initData from the "content" extra; sendToPlatform, qqFriendsClick and weixinClick
     * read its title, URLs, image and hidden text.
     */
    private MFSnsShareContent contentMessage = null;
    /**
     * Platform code set by initShareEditLayout: 1 is Sina Weibo, 2 is Tencent Weibo, 3 is QQ Zone;
     * submit and sendThread read it.
     */
    private int platForm;

    private LinearLayout llToplayout;
    private View selectView;

    private LinearLayout llMainSelect;
    private LinearLayout llSinaWeibo;
    private LinearLayout llQQZone;
    private LinearLayout llTencentWeibo;
    private LinearLayout llWeixin;
    private LinearLayout llWeixinFriends;
    private LinearLayout llQQFriends;
    private Button btnCancel;
    private View popView;
    private PopupWindow popupWindow;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvSubmit;
    private EditText etShareContent;
    private TextView tvShareTextCount;
    private WaitDialog waitDialog;
    /**
     * Character budget for the editable text; initData lowers it from 140 by the length of the
     * hidden text, e.g. hidden text of length 20 leaves 120.
     */
    private int contentlength = 140;
    private Tencent mTencent;
    private IWXAPI api = null;
    /**
     * True when the image is an http(s) URL, which means the shared file is the cached download at
     * getCachUrl() rather than a local path.
     */
    private boolean isHttpImage = false;
    /**
     * Set once the image is usable, either immediately for local or already cached images or later
     * by DownloadTask; submit and weixinClick refuse to proceed while a remote image is still
     * false here.
     */
    private boolean imageDownDone = false;
    private MFSnsSSOLogin ssoLogin;
    /**
     * Per-platform send results: empty means not attempted in this round, "mf_share_success" means
     * success, anything else counts as failure; doResultHandler resets all three after reporting.
     */
    private String sinaWeiboResult = "";
    private String tencentWeiboResult = "";
    private String qqZoneResult = "";

    /**
     * Static so share() can set it before the activity exists; each call to share() replaces the
     * previous listener for all instances.
     */
    private static MFSnsShareListener shareListener = null;

    /**
     * 创建页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_share_activity);
        // initView must run first because initData writes into etShareContent and
        // tvShareTextCount, and registerListener attaches to popupWindow, all created there.
        initView();
        initData();
        registerListener();

        // The WeChat API is registered with the app ID here so weixinClick can send through api
        // later.
        api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
        api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);

        // mTencent is used only by qqFriendsClick for sharing to QQ friends.
        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, this.getApplicationContext());

    }

    /**
     * 初始化数据
     */
    private void initData(){

        // Null when the activity is started without the extra, in which case the editor and
        // counter are left untouched.
        contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra(
                "content");
        if (contentMessage != null ) {
            // 设置图片地址

            if (contentMessage != null && contentMessage.getImage() != null &&
                    !contentMessage.getImage().equals("")) {
                setImage(contentMessage.getImage());
            }
            //初始化微博内容长度
            if(contentMessage!=null&&contentMessage.getQqWeiboHideContent()!=null){
                // The QQ-weibo hidden text takes precedence when present; otherwise the general
                // hidden text, which sendToPlatform appends to the post, is subtracted using
                // MFSnsUtil.lengthOfQuanJiao.
                contentlength = contentlength
                        - MFSnsUtil.lengthOfQuanJiao(contentMessage.getQqWeiboHideContent());
            }else{
                contentlength = contentlength
                        - MFSnsUtil.lengthOfQuanJiao(contentMessage.getHideContent());
            }

            etShareContent.setText(contentMessage.getContent());
            int textLength=etShareContent.getText().toString().length();
            // Remaining count is budget minus text length; e.g. budget 120 with 130 characters
            // shows "-10" in red, while 100 characters shows "20" in gray.
            if(contentlength-textLength<=0){
                tvShareTextCount.setText(""+(contentlength-textLength));
                tvShareTextCount.setTextColor(Color.parseColor("#CF1111"));
            }else{
                tvShareTextCount.setText(""+(contentlength-(etShareContent.getText().toString().length())));
                tvShareTextCount.setTextColor(Color.parseColor("#3C3C3C"));
            }
            // After each edit the counter is recomputed; from then on it turns red only when the
            // text is strictly longer than the budget.
            etShareContent.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    int textLength=etShareContent.getText().toString().length();
                    if(textLength>contentlength){
                        tvShareTextCount.setText(""+(contentlength-textLength));
                        tvShareTextCount.setTextColor(Color.parseColor("#CF1111"));
                    }else {

                        tvShareTextCount.setText("" + (contentlength - textLength));
                        tvShareTextCount.setTextColor(Color.parseColor("#3C3C3C"));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

            });
        }
        }

    /**
     * 注册监听事件
     */
    private void registerListener(){
        // Tapping the outer layout outside the sheet closes the activity through cancel().
        llToplayout.setOnClickListener(mOnClickListener);

        llSinaWeibo.setOnClickListener(mOnClickListener);
        llQQZone.setOnClickListener(mOnClickListener);
        llTencentWeibo.setOnClickListener(mOnClickListener);
        llWeixin.setOnClickListener(mOnClickListener);
        llWeixinFriends.setOnClickListener(mOnClickListener);
        llQQFriends.setOnClickListener(mOnClickListener);
        btnCancel.setOnClickListener(mOnClickListener);
        // Any dismissal of the editor popup, whether by its cancel button, an outside touch or
        // back, finishes the whole activity rather than returning to the platform grid.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cancel();
            }
        });
        tvCancel.setOnClickListener(mOnClickListener);
        tvSubmit.setOnClickListener(mOnClickListener);
    }
    /**
     * 初始化控件
     */
    private void initView(){
        //最外层容器
        llToplayout = (LinearLayout) findViewById(R.id.app_share_top_layout);
        //主选择页面
        selectView = findViewById(R.id.app_share_ll_main);
        llMainSelect = (LinearLayout) findViewById(R.id.app_share_layout_main_select);
        llSinaWeibo = (LinearLayout) findViewById(R.id.app_share_layout_sina_weibo);
        llQQZone = (LinearLayout) findViewById(R.id.app_share_layout_qq_zone);
        llTencentWeibo = (LinearLayout) findViewById(R.id.app_share_layout_tencent_weibo);
        llWeixin = (LinearLayout) findViewById(R.id.app_share_layout_weixin);
        llWeixinFriends = (LinearLayout) findViewById(R.id.app_share_layout_weixin_friends);
        llQQFriends = (LinearLayout) findViewById(R.id.app_share_layout_qq_friends);
        btnCancel = (Button) findViewById(R.id.app_share_btn_cancel);
        //弹出框
        popView=getLayoutInflater().inflate(R.layout.app_share_popup_window_view,null);
        // Popup spans the full width and a third of the screen height taken from Env.screenHeight.
        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, Env.screenHeight/3);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));     //要为popWindow设置一个背景才有效
        // Resize mode lets the soft keyboard shrink the popup so the text field stays visible
        // while typing.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.app_dialog_popwindow_anim);
        tvTitle=(TextView)popView.findViewById(R.id.app_share_edit_tv_title);
        tvCancel=(TextView)popView.findViewById(R.id.app_share_edit_tv_cancel);
        tvSubmit=(TextView)popView.findViewById(R.id.app_share_edit_tv_submit);
        etShareContent=(EditText)popView.findViewById(R.id.app_share_edit_et_text);
        tvShareTextCount=(TextView)popView.findViewById(R.id.app_share_edit_tv_text_count);
        //提醒框
        waitDialog = new  WaitDialog(this);
    }

    /**
     * 控件的点击监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each id matches at most one branch; the editor's cancel and submit views live in
            // popView but share this listener.
            int id = v.getId();
            if (id == R.id.app_share_top_layout) {
                cancel();
            }
            if (id == R.id.app_share_btn_cancel) {
                cancel();
            }
            if (id == R.id.app_share_layout_sina_weibo) {
                // Maps the grid buttons to platform codes: Sina Weibo 1, QQ Zone 3, Tencent Weibo
                // 2.
                initShareEditLayout(1);

            }
            if (id == R.id.app_share_layout_qq_zone) {
                initShareEditLayout(3);

            }
            if (id == R.id.app_share_layout_tencent_weibo) {
                initShareEditLayout(2);

            }
            if (id == R.id.app_share_layout_weixin) {
                // The argument becomes the WeChat request scene: 0 for a chat, 1 for moments.
                weixinClick(0);

            }
            if (id == R.id.app_share_layout_weixin_friends) {
                weixinClick(1);
            }
            if (id == R.id.app_share_layout_qq_friends) {
                qqFriendsClick();
            }
            if (id == R.id.app_share_edit_tv_cancel) {
                popupWindow.dismiss();
            }
            if( id == R.id.app_share_edit_tv_submit) {
                submit();
            }

        }
    };
    /**
     * 提交
     */
    private void submit() {
        // Checks run in order: network, image readiness, non-blank text, then trimmed length
        // within budget; e.g. with budget 120, 121 trimmed characters are rejected, while trailing
        // spaces are not counted.
        if (MFSnsHttpUtil.isNetworkAvailable(this)) {
            if(isHttpImage && !imageDownDone){
               ToastUtils.show(this,"图片尚未下载完成，请稍等");
                return;
            }
            if(etShareContent.getText().toString()==null||
                    "".equals(etShareContent.getText().toString().trim())){
                ToastUtils.show(this,"内容不能为空");
                return;
            }
            if(etShareContent.getText().toString()==null||
            etShareContent.getText().toString().trim().length()>contentlength){
                ToastUtils.show(this,"字数超过限制");
                return;
            }
            if (waitDialog == null) {
                waitDialog = new  WaitDialog(this);
            }
            // The dialog and the disabled submit button block a second submission until
            // doResultHandler or the auth listener restores them.
            waitDialog.show("正在处理......",true,null);
            tvSubmit.setEnabled(false);
                // With stored authorization the post goes out on sendThread; otherwise SSO login
                // runs, and both listener outcomes only restore the button and toast, so the user
                // taps submit again to actually send.
                if (MFSnsUtil.isAuthorized(OpenShareActivity.this,platForm)) {
                    sendThread.start();
                } else {
                    MFSnsAuthListener listener = new MFSnsAuthListener() {
                        @Override
                        public void onSucceeded(Context context, MFSnsUser openUser) {
                            if (waitDialog !=null&&waitDialog.isShowing()) {
                                waitDialog.cancel();
                            }
                            tvSubmit.setEnabled(true);
                            ToastUtils.show(OpenShareActivity.this,"授权成功");
                        }
                        @Override
                        public void onFail(Context context, String errMessage) {
                            if (waitDialog !=null&&waitDialog.isShowing()) {
                                waitDialog.cancel();
                            }
                            tvSubmit.setEnabled(true);
                            ToastUtils.show(OpenShareActivity.this,"授权失败："+errMessage);
                        }
                    };
                    // Kept in a field so onActivityResult can forward the login result to it.
                    ssoLogin = new MFSnsSSOLogin();
                    ssoLogin.SSOLogin(OpenShareActivity.this, platForm, listener);
                }
        } else {
            ToastUtils.show(this, "没有找到可用网络");
        }
    }
    /**
     * 点击对应的分享按钮后执行，显示对应的标题以及内容输入框
     */
    private void initShareEditLayout(int plat) {
        // Hides the platform grid and anchors the popup to the bottom of selectView, then sets
        // platForm and the matching title so submit knows where to post.
        llMainSelect.setVisibility(View.GONE);
        if(selectView!=null){
            popupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);
        }
        etShareContent.requestFocus();
        platForm=plat;
        if(platForm==1){
            tvTitle.setText("分享到新浪微博");
        }
        if(platForm==2){
            tvTitle.setText("分享到腾讯微博");
        }
        if(platForm==3){
            tvTitle.setText("分享到QQ空间");
        }
    }
    /**
     * 执行发送的线程
     */
    private Thread sendThread = new Thread(new Runnable(){
        // Runs the network send off the main thread and stores the outcome in the field for the
        // current platform only, leaving the other two empty.
        public void run() {
            if(platForm == 1){
                sinaWeiboResult = sendToPlatform(platForm);
            }
            if(platForm == 2){
                tencentWeiboResult = sendToPlatform(platForm);
            }
            if(platForm == 3){
                qqZoneResult = sendToPlatform(platForm);
            }
            // The handler ignores msg.obj; the message only signals that the result fields are
            // ready to read on the main thread.
            Message msg = new Message();
            msg.obj = "result";
            OpenShareActivity.this.doResultHandler.sendMessage(msg);
        }
    });
    /**
     * 完成发送后执行
     */
    private Handler doResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Closes the progress dialog and re-enables submit before reporting the outcome.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.cancel();
            }
            tvSubmit.setEnabled(true);
            // Per-platform success callbacks fire first, then onSucceeded once if any platform
            // succeeded.
            if(shareListener != null){
                if(tencentWeiboResult.equals("mf_share_success")){
                    shareListener.onTencentWeiBoSucceeded(OpenShareActivity.this);
                }
                if(qqZoneResult.equals("mf_share_success")){
                    shareListener.onTencentQzoneSucceeded(OpenShareActivity.this);
                }
                if(sinaWeiboResult.equals("mf_share_success")){
                    shareListener.onSinaSucceeded(OpenShareActivity.this);
                }
                if(tencentWeiboResult.equals("mf_share_success")||qqZoneResult.equals("mf_share_success")
                        ||sinaWeiboResult.equals("mf_share_success")){
                    shareListener.onSucceeded(OpenShareActivity.this);
                }

            }
            // Names every platform whose result is non-empty and not a success; e.g. a failed Sina
            // post yields " 新浪微博  分享失败", and no failures yields "分享成功".
            String share_result = "";
            if(!tencentWeiboResult.equals("")&&!tencentWeiboResult.equals("mf_share_success")){
                share_result += " 腾讯微博  ";
            }
            if(!qqZoneResult.equals("")&&!qqZoneResult.equals("mf_share_success")){
                share_result += " QQ空间  ";
            }
            if(!sinaWeiboResult.equals("")&&!sinaWeiboResult.equals("mf_share_success")){
                share_result += " 新浪微博  ";
            }
            if(share_result.equals("")){
                share_result = "分享成功";
            }else{
                share_result += "分享失败";
            }
            // Cleared so the next round does not reuse these results.
            tencentWeiboResult = "";
            qqZoneResult = "";
            sinaWeiboResult = "";
            ToastUtils.show(OpenShareActivity.this,share_result);
            // The activity closes after every report, success or failure.
            cancel();
        }
    };
    /**
     * 根据平台，发送微博内容
     */
    private String sendToPlatform(int platform) {

        // Uses the credentials stored for this platform by the earlier authorization.
        MFSnsUser user = MFSnsUtil.getOpenUser(this, platform);
        String result = null, editTextString, hideMessage, imageUrl, tittle, tittleUrl;
        // Null parts become empty strings so the concatenated post text never contains "null".
        editTextString = etShareContent.getText() == null ? ""
                : etShareContent.getText().toString();
        hideMessage = contentMessage.getHideContent() == null ? ""
                : contentMessage.getHideContent().toString();
        imageUrl = contentMessage.getImage() == null ? "" : contentMessage
                .getImage().toString();
        tittle = contentMessage.getTitle() == null ? "" : contentMessage
                .getTitle().toString();
        tittleUrl = contentMessage.getUrl() == null ? ""
                : contentMessage.getUrl().toString();
        // QQ Zone gets the text plus hidden text as one string, plus the image URL, title and
        // target URL, and the bare edited text as a separate argument.
        if (platform == 3) {

            result = MFSnsUtil.addShare(editTextString + hideMessage,
                    user.getAccessToken(), user.getOpenId(), imageUrl, tittle,
                    tittleUrl, editTextString);

        } else if (platform == 1) {
            // For weibo posts a set image picks the cached download for remote URLs or the local
            // path itself, and goes through uploadWithPic; without an image, upload is used.
            if (contentMessage.getImage() != null && !"".equals( contentMessage.getImage())) {
                File imageFile = null;
                if(isHttpImage){
                    imageFile =new File( getCachUrl());
                }else {
                    imageFile = new File(contentMessage.getImage());
                }
                result = MFSnsUtil.uploadWithPic(platform, editTextString
                        + hideMessage, user.getAccessToken(),
                        user.getOpenId(), imageFile);
            } else {
                result = MFSnsUtil.upload(platform, editTextString + hideMessage,
                        user.getAccessToken(), user.getOpenId());
            }
        } else if (platform == 2) {
            if (contentMessage.getImage() != null && !"".equals( contentMessage.getImage())) {
                File imageFile = null;
                if(isHttpImage){
                    imageFile =new File( getCachUrl());
                }else {
                    imageFile = new File(contentMessage.getImage());
                }
                result = MFSnsUtil.uploadWithPic(platform, editTextString
                        + hideMessage, user.getAccessToken(),
                        user.getOpenId(), imageFile);
            } else {
                result = MFSnsUtil.upload(platform, editTextString + hideMessage,
                        user.getAccessToken(), user.getOpenId());
            }
        }
        // Whatever MFSnsUtil returns is compared against "mf_share_success" in doResultHandler.
        return result;
    }

    /**
     * 分享到QQ好友页面
     */
    private void qqFriendsClick() {
        // The Tencent app key must be configured before any QQ request is built.
        if(MFSnsConfig.CONSUMER_KEY_TECENT == null||
                "".equals(MFSnsConfig.CONSUMER_KEY_TECENT)){
            Toast.makeText(this,"没有腾讯APP KEY", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bundle keys expected by Tencent.shareToQQ; the target is the WAP URL and the summary is
        // the description.
        final Bundle params = new Bundle();
        params.putString("title", contentMessage.getTitle());
        params.putString("imageUrl", contentMessage.getImage());
        params.putString("targetUrl", contentMessage.getWapUrl());
        params.putString("summary", contentMessage.getDescription());
        params.putString("site", "应用");
        // onTencentQQSucceeded fires as soon as the request is handed off, and the IUiListener
        // callbacks below do nothing.
        if (shareListener != null) {
            shareListener.onTencentQQSucceeded(this);
        }
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {
                return;
            }

            @Override
            public void onComplete(JSONObject arg0) {
                return;
            }

            @Override
            public void onError(UiError arg0) {
                return;
            }
        });

    }

    /**
     * 分享到微信
     */
    private void weixinClick(int  type) {
        // The WeChat app ID must be configured, and a remote image must be downloaded before a
        // thumbnail can be made.
        if(MFSnsConfig.CONSUMER_WEIXIN_APPID == null||
                "".equals(MFSnsConfig.CONSUMER_WEIXIN_APPID)){
            Toast.makeText(this,"没有微信的APP ID", Toast.LENGTH_SHORT).show();
            return;
        }

        if(isHttpImage && !imageDownDone){
            ToastUtils.show(this,"图片尚未下载完成，请稍等");
            return;
        }
        // Stays null when the content has no image, so no thumbnail is attached.
        File imageFile = null;
        if (contentMessage.getImage() != null) {
            if(isHttpImage){
                imageFile =new File(getCachUrl());
            }else{
                imageFile = new File(contentMessage.getImage());
            }
        }
        WXWebpageObject appdata = new WXWebpageObject();
        //分享自己服务的URL，如果是网页分享自己的WAP地址(wap_url) 如果是app分享 scheme地址
        if(contentMessage.getUrl().startsWith(Interface.APP_TERMINAL_SHARE_TO_WEIXIN)){
            appdata.webpageUrl =contentMessage.getUrl();
        }else{
            appdata.webpageUrl =contentMessage.getWapUrl();
        }


        WXMediaMessage msg = new WXMediaMessage();
        if(imageFile != null){
            // The thumbnail is scaled to 150 by 150 through MFSnsUtil.extractThumbNail.
            msg.setThumbImage(MFSnsUtil.extractThumbNail(imageFile.getPath(),150,150,true));
        }
        msg.title = contentMessage.getTitle();
        if (contentMessage.getDescription() != null) {
            msg.description = contentMessage.getDescription();
        }
        msg.mediaObject = appdata;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction identifier.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene =  type;
        api.sendReq(req);
        // The matching listener callback fires right after sendReq, for scene 1 or 0.
        if(type == 1){//朋友圈
            if (shareListener != null) {
                shareListener.onWeiXinFriendsSucceeded(this);
            }
        }else if(type == 0){
            if (shareListener != null) {
                shareListener.onWeiXinSucceeded(this);
            }
        }
    }
    /**
     * 设置分享图片，网络图片未缓存时进行下载
     */
    private void setImage(final String url) {

        // The "http" prefix also covers https URLs; anything else is treated as a local file path.
        if (url.startsWith("http")) {
            isHttpImage = true;
            // If this URL equals the one last recorded by setCach, the cached file is reused and
            // sharing is allowed at once; e.g. sharing the same image twice skips the second
            // download.
            if (getCach(url)) {//如果是图片地址和缓存已有的图片相同，则不去下载
                imageDownDone = true;
            } else {//下载网络图片
                DownloadTask task = new DownloadTask();
                task.execute( url);
            }

        } else {//本地图片无需下载
            imageDownDone = true;
        }
    }

    /**
     * Saves the image through MFSnsUtil.saveImage and, once saved, records its URL as cached. The
     * share is unlocked only when a non-empty path comes back.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String>  {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; a null file means the save failed, so the URL is not
            // recorded and imageDownDone stays false.
            File imageFile = MFSnsUtil.saveImage(OpenShareActivity.this,
                    params[0]);
            if (imageFile == null) {
                return null;
            }
            // The URL is recorded only after a successful save, so getCach matches only images
            // that are actually on disk.
            setCach(params[0]);
            return imageFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the flag read by submit and weixinClick changes there.
            if(result!=null&&!result.equals("")){
                imageDownDone = true;
            }
        }

    }

    /**
     * 判断图片Url是否与缓存的图片Url相同
     */
    private boolean getCach(String key) {
        // Reads the single remembered URL from private preferences; when none is stored the
        // default is returned and no http URL matches.
        SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", MODE_PRIVATE);
        String url = sharedPreferences.getString("imageUrl", "");
        if (key.equals(url)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置缓存的图片Url
     */
    private void setCach(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imageUrl",key);
        // commit writes synchronously, which is acceptable here because it is called from
        // doInBackground.
        editor.commit();
    }

    /**
     * 分享的图片保存的地址
     */
    private String getCachUrl() {
        String path;
        // One fixed file in the private "cacheImg" directory, which is why only one remembered URL
        // is tracked; sendToPlatform and weixinClick read remote images from this path.
        path = this.getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath().toString();
        path += "/shareImg.cache";
        return path;
    }
    /**
     * 取消分享内容
     */
    private void cancel() {
        // Every exit path, including back, outside taps, popup dismissal and the end of a send,
        // finishes with the same bottom fade animation.
        finish();
        overridePendingTransition(R.anim.bottom_fade_in, R.anim.bottom_fade_out);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the listener and closes a wait dialog still showing when the
        // activity comes back to the foreground.
        if(shareListener != null){
            shareListener.onResume(this);
        }
        if (waitDialog !=null&&waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    @Override
    protected void onPause() {
        if(shareListener != null){
            shareListener.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so a pending SSO login started in submit can complete.
        if(ssoLogin!=null){
            ssoLogin.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 设置分享监听
     */
    public static void setShareListener(
            MFSnsShareListener shareListener) {
        OpenShareActivity.shareListener = shareListener;
    }
    /**
     * 调用该方法就可以实现分享（弹出分享对话框）
     */
    public static void share(Context context, MFSnsShareContent content, MFSnsShareListener shareListener) {
        // The content travels as a Serializable extra; context must be an Activity because of the
        // cast used for the transition animation.
        Intent intent = new Intent( context, OpenShareActivity.class);
        intent.putExtra("content",content);
        OpenShareActivity.setShareListener(shareListener);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.bottom_fade_in,R.anim.bottom_fade_out);
    }
}
