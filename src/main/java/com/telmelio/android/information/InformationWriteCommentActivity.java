/*
 * Screen for writing a comment on an article, optionally as a reply to an existing comment passed
 * in the launch extras. onCreate reads the extras (reply target, article url and title), and the
 * login checkbox decides whether the comment goes out under the account's display name or the
 * default anonymous name; checking it while signed out opens the login screen, whose answer
 * returns through onActivityResult. The submit label in the top banner validates the input and
 * hands the text, replyFloor and isLogin to CommentsUtil.writeComment, whose listener reports the
 * outcome by toast and closes the screen on success.
 */
package com.telmelio.android.information;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.utils.CommentsUtil;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.personal.PersonalLoginActivity;

public class InformationWriteCommentActivity extends BaseActivity {

    private View topBanner;
    private CheckBox btnLogin;
    /**
     * Right-hand container of the top banner; initialize adds the submit label into it and
     * registerListener makes the whole container the submit button.
     */
    private LinearLayout topCommit;
    /**
     * Shows the name the comment will be posted under; rewritten whenever the checkbox changes or
     * a login result arrives.
     */
    private TextView tvUserName;
    private TextView tvReplyUser;
    private TextView tvReplyContent;
    private EditText etContent;
    private View replyDivider;
    private View topBack;
    
    /**
     * Display name of the logged-in account, or the default anonymous name once login is unchecked
     * or cancelled.
     */
    private String userName;
    
    /**
     * Article url and title from the extras; submit refuses to post while either is null.
     */
    private String url;
    private String title;
    
    /**
     * Floor of the comment being replied to, or UNAVAILABLE_FLOOR when extras exist but carry no
     * reply comment; passed unchanged to CommentsUtil.writeComment.
     */
    private int replyFloor;
    
    /**
     * Whether the comment is sent as the logged-in user; kept in step with the checkbox by its
     * listener and by onActivityResult.
     */
    private boolean isLogin = false;
    
    private static final int UNAVAILABLE_FLOOR = -1;
    private Comment comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_article_comment_activity_layout);
        initialize();
        registerListener();
        // Extras carry an optional Serializable comment under "comment" plus the article url and
        // title under key_url and key_title.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            comment = (Comment)bundle.getSerializable("comment");
            
            if(comment!=null){
                replyFloor = comment.getFloor();
                tvReplyUser.setText(comment.getNickName());
                tvReplyContent.setText(comment.getContent());
            }else{
                // No reply target, so the quoted author, quoted text and divider are hidden and
                // only the editor remains.
                replyFloor = UNAVAILABLE_FLOOR;
                tvReplyContent.setVisibility(View.GONE);
                tvReplyUser.setVisibility(View.GONE);
                replyDivider.setVisibility(View.GONE);
            }
            
            url = bundle.getString("key_url");
            title = bundle.getString("key_title");
        }
        //判断是否已经登录
        if(AccountUtils.isLogin(this)){
            isLogin = true;
            // registerListener has already run and initialize left the box unchecked, so this is a
            // real state change that fires the listener, which loads the account's display name
            // into tvUserName.
            btnLogin.setChecked(true);
        }
    }

    private void initialize() {
        topBanner = findViewById(R.id.app_top_banner_layout);
        SkinUtils.setSkin(this, topBanner, "app_top_banner_layout_bg.png");
        btnLogin = (CheckBox) findViewById(R.id.write_article_comment_btn_login);
        tvUserName = (TextView) findViewById(R.id.write_article_comment_tv_user_name);
        tvReplyUser = (TextView) findViewById(R.id.write_article_comment_tv_reply_user);
        tvReplyContent = (TextView) findViewById(R.id.write_article_comment_tv_reply_content);
        etContent = (EditText) findViewById(R.id.write_article_comment_et_content);
        replyDivider = findViewById(R.id.write_article_comment_reply_divider);
        topBack = topBanner.findViewById(R.id.app_top_banner_left_layout);
        topCommit = (LinearLayout) topBanner.findViewById(R.id.app_top_banner_right_layout1);
        // Starts unchecked so the later setChecked(true) in onCreate counts as a change and
        // triggers the listener.
        btnLogin.setChecked(false);
        
        ((TextView)topBanner.findViewById(R.id.app_top_banner_left_text)).setText("写评论");
        // The submit label is built in code: 22sp text coloured from a color state list, added
        // with a 10dp right margin converted to pixels.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        
        ColorStateList colorStateList = getResources().getColorStateList(R.drawable.write_comment_commit_text_bg);
        textView.setText("提交");
        textView.setTextColor(colorStateList);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.convertDIP2PX(this, 10);
        topCommit.addView(textView, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; any result is treated as the answer from the login screen
        // the checkbox starts with code 100.
        if(resultCode == RESULT_OK){
             // RESULT_OK alone is not enough: the account must really be logged in before its name
             // is shown and the box stays checked.
             if(AccountUtils.isLogin(this)){
                Account account = AccountUtils.getLoginAccount(this);
                if(account!=null){
                    userName = account.getDisplayName();
                    tvUserName.setText(userName==null ? "米牛游戏网友" : userName);
                }
                isLogin = true;
                btnLogin.setChecked(true);
            }
        }else{
            // Cancelled login: unchecking fires the listener, which also resets to the anonymous
            // name; the lines below set the same state directly.
            btnLogin.setChecked(false);
            userName = "米牛游戏网友";
            isLogin = false;
            tvUserName.setText(userName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "文章写评论");
        // The article-comment counter is incremented on every resume, not only on first creation.
        CountUtils.incCounterAsyn(Config.COUNT_ARTICLE_CMT);
    }

    private void registerListener() {
        
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InformationWriteCommentActivity.this.onBackPressed();
            }
            
        });
        
        topCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // Url and title are checked before the text, so a screen opened without them
                // always shows the failure toast.
                if(url == null || title == null){
                    ToastUtils.show(InformationWriteCommentActivity.this, R.drawable.app_toast_failure, "暂时无法操作");
                    return;
                }
                // Only an empty string is rejected; whitespace-only text still goes to
                // writeComment.
                if(content.isEmpty()){
                    ToastUtils.show(InformationWriteCommentActivity.this, "说点什么吧~");
                    return;
                }
               
                // Sends replyFloor (UNAVAILABLE_FLOOR for a plain comment) and isLogin along with
                // the text; the listener below handles success, failure and error codes.
                CommentsUtil.writeComment(InformationWriteCommentActivity.this, url, title, content, replyFloor, isLogin, new CommentsUtil.OnCommentOperateListener() {
                    
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The screen closes only after a non-null result bundle; a missing message
                        // key shows the text "null" because of the string concatenation.
                        if(bundle!=null){
                            ToastUtils.show(InformationWriteCommentActivity.this, "" + bundle.getString("message"));
                            InformationWriteCommentActivity.this.onBackPressed();
                        }
                    }
                    
                    @Override
                    public void onFailure(String msg) {
                        if(msg!=null){
                            ToastUtils.show(InformationWriteCommentActivity.this, msg);
                        }
                    }
                    
                    @Override
                    public void onError(int result) {
                        // Result codes map to messages: -11 to a network-error text, -44 to a
                        // not-logged-in text, anything else keeps the unknown-error text.
                        String msg = "未知错误";
                        switch(result){
                        case -11:
                            msg = "网络异常,请检查网络连接";
                            break;
                        case -44:
                        	msg = "您还未登录";
                        	break;
                        default:
                            break;
                        }
                        ToastUtils.show(InformationWriteCommentActivity.this, msg);
                    }
                });
                
            }
                
        });
        
        btnLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking while already logged in just loads the display name; otherwise the
                // login screen opens with request code 100 and onActivityResult settles the box.
                if(isChecked){
                    //判断是否已经登录
                    if(AccountUtils.isLogin(InformationWriteCommentActivity.this)){
                        Account account = AccountUtils.getLoginAccount(InformationWriteCommentActivity.this);
                        if(account!=null){
                            userName = account.getDisplayName();
                            tvUserName.setText(userName==null ? "米牛游戏网友" : userName);
                        }
                        isLogin = true;
                    }else{
                        IntentUtils.startActivityForResult(InformationWriteCommentActivity.this, PersonalLoginActivity.class, null , 100);
                    }
                }else{
                    // Unchecking switches to posting under the default anonymous name.
                    isLogin = false;
                    userName = "米牛游戏网友";
                    tvUserName.setText(userName);
                }
            }
        });
    }

}
