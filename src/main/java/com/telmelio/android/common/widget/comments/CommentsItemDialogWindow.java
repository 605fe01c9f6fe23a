/*
 * Shows a small transparent popup with a write area and a ding area and reports which one was
 * tapped through OnLayoutClickListener. The constructor inflates the content, fixes the size and
 * routes clicks on both areas to this window's onClick, and show places the popup at window
 * coordinates.
 */
package com.telmelio.android.common.widget.comments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.telmelio.android.common.R;

/**
 * 实现评论操作窗口
 * 
 *
 */

public class CommentsItemDialogWindow extends PopupWindow implements View.OnClickListener{

    private LinearLayout writeLayout;
    private LinearLayout dingLayout;
    private OnLayoutClickListener onLayoutClickListener;
    
    public CommentsItemDialogWindow(Context context){

        super(context);
        // Outside touches are accepted and the background is fully transparent, so only the
        // inflated layout is visible.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.full_transparent)));
        // The popup has a fixed size of 120 by 60 dp, converted to pixels.
        setWidth(DisplayUtils.convertDIP2PX(context,120));
        setHeight(DisplayUtils.convertDIP2PX(context,60));
        
        View contentView = LayoutInflater.from(context).inflate(R.layout.comments_item_dialog_layout,null);
        writeLayout = (LinearLayout)contentView.findViewById(R.id.comments_item_dialog_layout_write);
        dingLayout = (LinearLayout)contentView.findViewById(R.id.comments_item_dialog_layout_ding);
        
        writeLayout.setOnClickListener(this);
        dingLayout.setOnClickListener(this);
        setContentView(contentView);
    }
    
    
    
    public void setOnLayoutClickListener(OnLayoutClickListener onLayoutClickListener) {
        this.onLayoutClickListener = onLayoutClickListener;
    }



    /**
     * 显示窗口
     * 
     * @param anchor 锚point
     * @param xoff 相对锚点x轴便宜
     * @param yoff 相对锚点y轴便宜
     */
    public void show(View anchor, int xoff, int yoff){
        // The offsets are measured from the top-left of the anchor's window, not from the anchor
        // view itself.
        this.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, xoff, yoff);
    }

    public void onClick(View v){
        // The areas are matched by id, so the two layout ids must differ; a tap does nothing when
        // no listener is set, and the popup is not dismissed here.
        if(writeLayout.getId() == v.getId()){
            if(onLayoutClickListener != null){
                onLayoutClickListener.clickWrite();
            }
        }else if(dingLayout.getId() == v.getId()){
            if(onLayoutClickListener != null){
                onLayoutClickListener.clickDing();
            }
        }
    }
    
    public interface OnLayoutClickListener{
        public void clickWrite();
        public void clickDing();
    }
}
