package com.telmelio.android.recommened.terminal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.widget.LoadView;

import java.util.List;

import org.json.JSONObject;

/**
 * 游戏终端各tab页的基类. GameTerminalPagerAdapter gives every page the game id as "key_id" and
 * calls callBack(null) when the page is selected; a page that is already the shown one when its
 * view is built (e.g. the last tab opened from the open-test list) calls it itself. Pages load
 * their data on the first callBack. GameTerminalFragment asks isAtTop for the pinned header.
 */
public abstract class BaseTerminalDetailFragment extends BaseFragment implements FragmentInterface {

    /** 游戏id */
    protected String gameId;

    /** The page's view, built once and handed back (off its old parent) when the pager asks again */
    protected View rootView;

    // A page that loads one list (see setLoadView): its content, the LoadView over it, the array
    // read from the reply, the items' class and the text shown when the list is empty.
    private View contentView;
    private LoadView loadView;
    private String arrayName;
    private Class<?> itemClass;
    private String noData;
    private boolean loaded;
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameId = bundle.getString("key_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /** Builds the page's view (once). */
    protected abstract View createView(LayoutInflater inflater);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            callBack(null);
        }
    }

    /**
     * Makes this a page that loads one list on its first callBack: loadView covers content while
     * the list loads, when it fails (a tap loads again) and when it is empty (noData).
     */
    protected void setLoadView(View content, LoadView load, String arrayName, Class<?> itemClass,
            String noData) {
        this.contentView = content;
        this.loadView = load;
        this.arrayName = arrayName;
        this.itemClass = itemClass;
        this.noData = noData;
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

            @Override
            public void reLoad() {
                loadData();
            }
        });
        setVisible(false);
    }

    @Override
    public void callBack(Object object) {
        if (rootView != null && !loaded && !loading) {
            loadData();
        }
    }

    protected void loadData() {
        loading = true;
        setVisible(false);
        loadView.setVisible(true, false, false);
        request(new AsyncDownloadUtils.JsonHttpHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                loading = false;
                List<?> list = null;
                if (jsonObject != null) {
                    try {
                        list = PageBean.parse(jsonObject, arrayName, itemClass.getName()).getList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (list == null) {
                    loadView.setVisible(false, true, false);
                    return;
                }
                loaded = true;
                if (list.isEmpty()) {
                    loadView.setVisible(false, false, true);
                    loadView.setNoDataContent(noData);
                } else {
                    show(list);
                    setVisible(true);
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                loading = false;
                loadView.setVisible(false, true, false);
            }
        });
    }

    /** Asks the server for the page's list (pages made with setLoadView). */
    protected void request(AsyncDownloadUtils.JsonHttpHandler handler) {
    }

    /** Shows a list that loaded and is not empty (pages made with setLoadView). */
    protected void show(List<?> list) {
    }

    private void setVisible(boolean showContent) {
        contentView.setVisibility(showContent ? View.VISIBLE : View.INVISIBLE);
        loadView.setVisibility(showContent ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 内容是否滚动在顶部
     */
    public abstract boolean isAtTop();

    /** A list is at its top when it shows nothing or its first row starts at the top. */
    protected static boolean isAtTop(AbsListView list) {
        if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** One picture per item: the item's url loaded into the row's image, the default without one. */
    protected abstract static class PictureAdapter<T> extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<T> items;
        private final int layout;
        private final int imageId;
        private final int defaultImage;

        PictureAdapter(LayoutInflater inflater, List<T> items, int layout, int imageId, int defaultImage) {
            this.inflater = inflater;
            this.items = items;
            this.layout = layout;
            this.imageId = imageId;
            this.defaultImage = defaultImage;
        }

        /** The picture's url of an item. */
        protected abstract String url(T item);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layout, null);
            }
            RecyclingImageView image = (RecyclingImageView) convertView.findViewById(imageId);
            String url = url(items.get(position));
            if (TextUtils.isEmpty(url)) {
                image.setImageResource(defaultImage);
            } else {
                imageFetcher.setLoadingImage(defaultImage);
                imageFetcher.loadImage(url, image);
            }
            return convertView;
        }
    }
}
