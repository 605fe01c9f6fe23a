/*
 * A popup that lists strings and reports taps through its own OnItemClickListener. The constructor
 * sets a width of 85% of half the screen width, sets the background, makes the popup focusable and
 * dismissable by an outside touch, and binds a ListView to the inner WindowAdapter. WindowAdapter
 * reads the items array directly, so setItems only swaps the array and notifies the list. show
 * drops the popup below an anchor, shifted toward the right edge of the screen.
 */
package com.telmelio.android.gift.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;

public class GiftSelectPopWindow extends PopupWindow {

    private LayoutInflater inflater;
    private View rootView;
    private WindowAdapter adapter;

    private ListView childView;

    private String[] items;

    private OnItemClickListener onItemClickListener;

    public GiftSelectPopWindow(Context context) {
        super(context);

        this.setOutsideTouchable(true);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // With a 1080-pixel screen this gives 1080 / 2 * 0.85 = 459 pixels.
        this.setWidth((int) (Env.screenWidth/2*0.85));
        this.setBackgroundDrawable(context.getResources().getDrawable(
                R.color.app_bg));

        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(
                R.layout.gift_popwindow_layout, null);
        this.setContentView(rootView);
        this.setFocusable(true);

        childView = (ListView) rootView
                .findViewById(R.id.gift_popWindow_layout_lv);
        childView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Taps made before a listener is set are ignored. Only the row view and
                        // the position are passed on.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, position);
                        }
                    }
                });
        adapter = new WindowAdapter();
        childView.setAdapter(adapter);
    }

    public void setItems(String[] items) {
        this.items = items;
        // A null array is stored and getCount treats it as empty.
        adapter.notifyDataSetChanged();
        // PopupWindow.update re-applies the popup's settings if it is showing, so its size follows
        // the new rows.
        if (items != null) {
            this.update();
        }
    }

    /**
     * @param onItemClickListener the onItemClickListener to set
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show(View anchor, int y) {
        // The x offset is the screen width minus the popup width, for example 1080 - 459 = 621, so
        // an anchor at the left edge puts the popup flush with the right side of the screen.
        int offSet = Env.screenWidth - this.getWidth();
        this.showAsDropDown(anchor, offSet, 0);
    }

    public ListView getListView() {
        return childView;
    }

    class WindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (items == null ? 0 : items.length);
        }

        @Override
        public Object getItem(int position) {
            // There is no bounds check here; the list asks only for positions below getCount.
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so no text from a recycled row can carry over to
            // another position.
            convertView = inflater.inflate(R.layout.gift_popwindow_item, null);
            TextView tv = (TextView) convertView
                    .findViewById(R.id.gift_popWindow_item_tv);

            String item = items[position];
            // A null entry leaves the row with the layout's default text.
            if (item != null) {
                tv.setText(item);
            }

            return convertView;
        }

    }

    /**
     * Callback for row taps. position is the index into the items array, counted from 0, because
     * the list has no header rows.
     */
    public interface OnItemClickListener {
        public void onItemClick(View item, int position);
    }
}
