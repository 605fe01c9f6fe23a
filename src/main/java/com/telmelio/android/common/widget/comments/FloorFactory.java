/*
 * Builds the views for the floor stack: a filled floor showing a comment's nickname, floor number,
 * HTML-parsed content and relative position, and a placeholder showing only the hidden-floor
 * section. Both come from the same inflated layout, and the section is chosen by toggling the
 * visibility of the show and hide containers. The inner ViewHolder looks up each child view on
 * first use and caches it.
 */
package com.telmelio.android.common.widget.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.utils.ExtTextUtils;

public class FloorFactory{

    /**
     * Returns null when root or comment is null; root only supplies the context, and the view is
     * not attached to it.
     */
    public View buildSubShowFloor(Comment comment, int relativeFloor, ViewGroup root) {
        View view = null;
        if(root != null && comment != null){
            LayoutInflater inflater = (LayoutInflater)root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new holder per call means every floor gets its own inflated view.
            ViewHolder viewHolder = new ViewHolder(inflater);

            view =  viewHolder.getView();
            TextView userNameText = viewHolder.getUserNameText();
            TextView floorText = viewHolder.getFloorText();
            TextView relativeFloorText = viewHolder.getRelativeFloorText();
            TextView commentText = viewHolder.getCommentText();

            // A null nickname or null parsed content leaves that text view unchanged; the floor
            // label is the comment's floor value followed by the Chinese character for floor.
            setText(comment.getNickName(), userNameText);
            setText(comment.getFloor() + "楼", floorText);
            setText(ExtTextUtils.parseHtmlText(comment.getContent()), commentText);
            // CommentsFloorView passes a position counted from the top of the stack, starting at
            // 1.
            setText(relativeFloor + "", relativeFloorText);

            LinearLayout hideFloorView = viewHolder.getHideFloorView();
            LinearLayout showFloorView = viewHolder.getShowFloorView();
            // Only the show section is visible, and the hide section takes no space.
            hideFloorView.setVisibility(View.GONE);
            showFloorView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns null when root is null; otherwise it returns the same layout with only the hide
     * section visible and no text filled in.
     */
    public View buildSubHideFloor(ViewGroup root) {
        View view = null;
        if(root != null){
            LayoutInflater inflater = (LayoutInflater)root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder(inflater);

            view =  viewHolder.getView();
            LinearLayout hideFloorView = viewHolder.getHideFloorView();
            LinearLayout showFloorView = viewHolder.getShowFloorView();

            hideFloorView.setVisibility(View.VISIBLE);
            showFloorView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Looks up the content text view inside a floor built here, and returns null when the view is
     * null.
     */
    public TextView getContentTextView(View view){
        TextView textView = null;
        if(view != null){
            textView = (TextView)view.findViewById(R.id.comments_item_sub_tv_content);
        }
        return textView;
    }

    /**
     * Null text is skipped, so a missing field keeps the layout's default text.
     */
    private void setText(CharSequence text, TextView textView){
        if(textView != null && text != null){
            textView.setText(text);
        }
    }

    /**
     * Holds one inflated floor layout and resolves each child view once; the layout is inflated by
     * whichever getter is called first.
     */
    class ViewHolder{
        LayoutInflater inflater;

        private View view;
        private LinearLayout showFloorView;
        private LinearLayout hideFloorView;
        private TextView userNameText;
        private TextView floorText;
        private TextView relativeFloorText;
        private TextView commentText;

        ViewHolder(LayoutInflater inflater){
            this.inflater = inflater;
        }

        public View getView(){
            if(view == null){
                // The layout is inflated with no parent, so layout attributes on its root are not
                // applied; CommentsFloorView later supplies its own LinearLayout params.
                view = inflater.inflate(R.layout.comments_item_sub_layout,null);
            }
            return view;
        }

        public LinearLayout getShowFloorView() {
            if(showFloorView == null){
                showFloorView = (LinearLayout)getView().findViewById(R.id.comments_item_sub_show_floor);
            }
            return showFloorView;
        }

        public LinearLayout getHideFloorView() {
            if(hideFloorView == null){
                hideFloorView = (LinearLayout)getView().findViewById(R.id.comments_item_sub_hide_floor);
            }
            return hideFloorView;
        }

        public TextView getUserNameText() {
            if(userNameText == null){
                userNameText = (TextView)getView().findViewById(R.id.comments_item_sub_tv_username);
            }
            return userNameText;
        }

        public TextView getFloorText() {
            if(floorText == null){
                floorText = (TextView)getView().findViewById(R.id.comments_item_sub_tv_floor);
            }
            return floorText;
        }

        public TextView getRelativeFloorText() {
            if(relativeFloorText == null){
                relativeFloorText = (TextView)getView().findViewById(R.id.comments_item_sub_tv_relative_floor);
            }
            return relativeFloorText;
        }

        public TextView getCommentText() {
            if(commentText == null){
                commentText = (TextView)getView().findViewById(R.id.comments_item_sub_tv_content);
            }
            return commentText;
        }
    }
}
