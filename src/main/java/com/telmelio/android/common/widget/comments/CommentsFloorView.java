/*
 * Shows the replies quoted by a comment as a stack of nested floors and collapses long stacks to
 * the two top and two bottom floors around a clickable placeholder. The last list entry is the top
 * floor and entry 0 is the bottom, widest floor. setReplyComment wraps the comment in
 * CommentsSubData, takes its list and rebuilds the children through initFloors. initFloors asks
 * the FloorFactory for each floor view and caches it by comment id in floorsView, so later
 * rebuilds reuse the same views. reLayoutChildren then sets per-child margins that indent the
 * upper floors, and dispatchDraw paints the shared background behind every child to form the
 * nested frames.
 */
package com.telmelio.android.common.widget.comments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.model.CommentsSubData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类用于显示楼层,根据列表传入评论对象，显示最近的四层评论，之上的评论隐藏
 * 用户点击隐藏楼层的时候，或显示全部楼层
 * 
 *
 */
public class CommentsFloorView extends LinearLayout {
    
    @SuppressWarnings("unused")
    private static final String TAG = "CommentsFloorView";

    // 评论数据,排序按照有近到远
    private ArrayList<Comment> comments;

    // 当前评论，根据当前评论生成对应的楼层回复
    private Comment replyComment;

    // 楼层之间的间隔单位
    private int density;

    // 楼层绘图用工具
    private Drawable drawer;

    /**
     * Built from replyComment on every setReplyComment call; it supplies the floor list and the
     * floor count that decides whether the stack is collapsed.
     */
    private CommentsSubData subData;

    /**
     * Creates the floor and placeholder views; it is used without a null check when floors are
     * built, so it must be set before setReplyComment receives a comment with replies.
     */
    private FloorFactory floorFactory;

    // 此列表中缓存关联中每层视图对象，以评论id作为标识和Key
    private Map<String, View> floorsView;

    // 隐藏楼层信息视图
    private View hideView;

    /**
     * Receives the comment and view of a clicked floor; it is read at click time, so it may be set
     * after the floors are built.
     */
    private OnFloorViewClickListener onFloorViewClickListener;

    public CommentsFloorView(Context context) {

        super(context);
        initViewWithContext(context);
    }

    public CommentsFloorView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViewWithContext(context);
    }

    private void initViewWithContext(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        // One nesting step is 3dp converted to pixels and truncated; a display density of 2.0
        // gives 6 px per level.
        density = (int) (context.getResources().getDisplayMetrics().density * 3);
        floorsView = new HashMap<String, View>();
    }

    public FloorFactory getFloorFactory() {
        return floorFactory;
    }

    public void setFloorFactory(FloorFactory floorFactory) {
        this.floorFactory = floorFactory;
    }

    public Comment getReplyComment() {

        return replyComment;
    }

    public void setReplyComment(Comment replyComment) {

        this.replyComment = replyComment;
        subData = new CommentsSubData(replyComment);

        // A new CommentsSubData is built on every call, but the floors are rebuilt only when its
        // list is not equal to the current one by List.equals, so passing an unchanged reply keeps
        // the existing views and listeners.
        if (!subData.getData().equals(comments)) {

            comments = subData.getData();
            this.initFloors();
        }

    }

    /**
     * 传入评论对象是否在List 
     * 
     * @param comment
     * @return
     */
    private boolean isCommentInList(Comment comment) {

        // A null comment or a null id counts as not cached.
        boolean isIn = false;

        if (null != comment) {
            
            String commentId = comment.getId();
            
            if (null != commentId) {
                
                isIn = this.floorsView.containsKey(comment.getId());
            }
        }

        return isIn;
    }

    public Drawable getDrawer() {

        return drawer;
    }

    public ArrayList<Comment> getComments() {

        return comments;
    }

    public void setDrawer(Drawable drawer) {

        this.drawer = drawer;
    }

    /**
     * 生成和缓存显示的楼层
     * 
     * @param comment 需要生成的评论楼层 
     * @param reletive 评论楼层距离底层距离
     * @return
     */
    private View buildShowView(Comment comment, int reletive) {

        View view = null;
        
        // A cached view is reused so a rebuild does not inflate it again; it must be detached from
        // its old parent first, because addView throws if the child already has one.
        if (this.isCommentInList(comment)) {
            
            view = this.floorsView.get(comment.getId());
            
            // A key that maps to a null view gets a newly built floor stored in its place.
            if (null == view) {

                view = this.floorFactory.buildSubShowFloor(comment, reletive,
                        this);
                this.floorsView.put(comment.getId(), view);
            }

            ViewGroup parent = (ViewGroup) view.getParent();

            if (null != parent) {
                
                parent.removeView(view);
            }

        } else {

            // Comments not yet cached, including those with a null id, get a fresh view stored
            // under their id.
            view = floorFactory.buildSubShowFloor(comment, reletive, this);
            this.floorsView.put(comment.getId(), view);
        }

        return view;
    }

    private void initFloors() {

        // With a null or empty list nothing changes and the current children stay.
        if (null != comments && comments.size() != 0) {

            this.removeAllViews();

            // The stack collapses only when the floor count is at least 5 and the reply is not
            // expanded. The expanded flag lives on the comment, so a reply expanded once stays
            // expanded when it is set again.
            if (subData.getFloorNum() >= 5 && !replyComment.isExpandFloor()) {

                // The top two floors are the last two list entries, with relative numbers 1 and 2.
                View topFristShowView = buildShowView(comments.get(comments
                        .size() - 1), 1);
                this.addView(topFristShowView);

                View topSecondShowView = buildShowView(comments.get(comments
                        .size() - 2), 2);
                this.addView(topSecondShowView);

                // The placeholder is created once and reused across rebuilds, and it is detached
                // first like the floor views.
                if (hideView == null) {

                    hideView = floorFactory.buildSubHideFloor(this);
                }

                ViewGroup parent = (ViewGroup) this.hideView.getParent();

                if (null != parent) {
                    
                    parent.removeView(hideView);
                }

                this.addView(this.hideView);

                // Each rebuild sets a new listener on the reused placeholder, which replaces the
                // previous one.
                this.hideView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Marks the reply as expanded, then rebuilds every floor from the cache in
                        // the same order as the uncollapsed branch and recomputes the margins; the
                        // placeholder is removed and not added back.
                        replyComment.setExpandFloor(true);
                        CommentsFloorView.this.removeAllViews();

                        for (int i = comments.size() - 1; i >= 0; i--) {

                            Comment comment = comments.get(i);
                            int reletive = comments.size() - i;
                            View view = buildShowView(comment, reletive);
                            FloorClick click = new FloorClick(comment, view);
                            setViewClick(view, click);
                            addView(view);
                        }

                        reLayoutChildren();
                    }
                });

                // The bottom two floors are list entries 1 and 0, with relative numbers size-1 and
                // size. With 6 comments the visible floors read 1, 2, 5 and 6, and entries 2 and 3
                // stay hidden.
                View buttomSecondShowView = this.buildShowView(comments.get(1),
                        comments.size() - 1);
                this.addView(buttomSecondShowView);

                View buttomFristShowView = this.buildShowView(comments.get(0),
                        comments.size());
                this.addView(buttomFristShowView);

                // Each listener is built with the same comment and view that were added together
                // above, so a click reports its own floor.
                OnClickListener topFristClick = new FloorClick(comments
                        .get(comments.size() - 1), topFristShowView);
                OnClickListener topSecondClick = new FloorClick(comments
                        .get(comments.size() - 2), topSecondShowView);
                OnClickListener buttomFrsitClick = new FloorClick(comments
                        .get(1), buttomSecondShowView);
                OnClickListener buttomSecondClick = new FloorClick(comments
                        .get(0), buttomFristShowView);

                this.setViewClick(topFristShowView, topFristClick);
                this.setViewClick(topSecondShowView, topSecondClick);
                this.setViewClick(buttomSecondShowView, buttomFrsitClick);
                this.setViewClick(buttomFristShowView, buttomSecondClick);

            } else {

                // Short or expanded stacks show every entry, walking from the end of the list. The
                // last entry becomes the top child with relative number 1, and entry 0 becomes the
                // bottom child with relative number size.
                for (int i = comments.size() - 1; i >= 0; i--) {

                    Comment comment = comments.get(i);
                    int reletive = comments.size() - i;
                    View view = this.buildShowView(comment, reletive);
                    FloorClick click = new FloorClick(comment, view);
                    this.setViewClick(view, click);

                    this.addView(view);

                }
            }

            // Margins are set only after all children are added, because each margin depends on
            // the final child count.
            reLayoutChildren();
        }
    }

    /**
     * Null views, which the factory returns for a null comment, are skipped.
     */
    private void setViewClick(View view, OnClickListener click) {

        if (null != view) {
            view.setOnClickListener(click);
        }
    }

    /**
     * Indents each child on both sides by density times the number of floors below it, capped at
     * 4. Every floor except the bottom one also gets a top margin of density times min(count - i,
     * 4). With 5 children and a 6 px step, child 0 gets 24 px on each side and 24 px on top, child
     * 3 gets 6 px sides and 12 px top, and child 4 gets none.
     */
    public void reLayoutChildren() {

        int covers = 4;
        int count = this.getChildCount();

        for (int i = 0; i < count; i++) {

            View view = this.getChildAt(i);

            // Fresh params replace whatever each child had, so margins from earlier passes never
            // accumulate.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            int topViewCoverNum = Math.min(count - i - 1, covers);
            params.leftMargin = density * topViewCoverNum;
            params.rightMargin = density * topViewCoverNum;

            if (i == count - 1) {
                // 最下边一层距离上边缘距离
                params.topMargin = 0;
            } else {
                // 相邻两层之间距离上边缘距离
                int coverNum = Math.min(count - i, covers);
                params.topMargin = density * coverNum;
            }

            view.setLayoutParams(params);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        int count = this.getChildCount();

        // The background is loaded lazily on the first draw when none was set through setDrawer.
        if (null == this.drawer) {

            this.drawer = this
                    .getResources()
                    .getDrawable(R.drawable.comments_item_reply_bg);
        }

        if (count > 0) {

            // Backgrounds are painted from the bottom child up and before super draws the
            // children. Each narrower upper frame therefore lands over the wider one below it, and
            // all frames sit behind the floor contents.
            for (int i = count - 1; i >= 0; i--) {

                View muchView = this.getChildAt(i);

                if (null != muchView) {

                    // 每层背景从与左边距等高处画到本层底部，形成层层嵌套的效果
                    drawer.setBounds(muchView.getLeft(), muchView.getLeft(),
                            muchView.getRight(), muchView.getBottom());

                    drawer.draw(canvas);
                }
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = this.getChildCount();

        // With no children the view reports a zero size instead of LinearLayout's usual
        // measurement, so an empty stack takes no space.
        if (count <= 0) {

            this.setMeasuredDimension(0, 0);
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Binds a floor's comment and view so the shared listener learns which floor was clicked; the
     * view passed to onClick is ignored in favour of the stored one.
     */
    class FloorClick implements OnClickListener {

        private Comment reply;
        private View view;

        FloorClick(Comment reply, View view) {

            this.reply = reply;
            this.view = view;
        }

        public void onClick(View v) {
            if (onFloorViewClickListener != null) {
                onFloorViewClickListener.onClick(reply, view);
            }
        }
    }

    public OnFloorViewClickListener getOnFloorViewClickListener() {
        return onFloorViewClickListener;
    }

    public void setOnFloorViewClickListener(OnFloorViewClickListener onFloorViewClickListener) {
        this.onFloorViewClickListener = onFloorViewClickListener;
    }

    /**
     * Callback for floor clicks, given the floor's comment and its view.
     */
    public interface OnFloorViewClickListener {
        public void onClick(Comment comment, View v);
    }
}
