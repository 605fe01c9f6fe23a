/*
 * Shows the user's gifts as rows with an image, type, title, validity range and an action button
 * whose look follows the gift's status. Before drawing, setGiftStatus reconciles each MyGift with
 * the copy that GiftUtils keeps in its local database, then picks labels, progress and button
 * image from the resulting status. The button calls GiftUtils.recordBookGift for status 1 and
 * GiftUtils.obtainGift for status 2. On success the callback moves the gift to status 5 or 6,
 * shows the server's message and writes the gift back to the database. Tapping elsewhere on a row
 * opens GiftTerminalActivity for that gift's id.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;

import java.util.List;

public class HasGiftListAdapter extends BaseAdapter {
    /**
     * Shared with the caller. Binding changes the MyGift objects in place, including status and
     * card code, so the caller's list sees those changes.
     */
    private List<MyGift> giftList;
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    /**
     * Cast to BaseActivity when opening the gift screen, so it has to be one. It is also used for
     * toasts and for the GiftUtils calls.
     */
    private Context context;

    public HasGiftListAdapter(Context context, List<MyGift> gifts,
            ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
        this.giftList = gifts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return null == giftList ? 0 : giftList.size();
    }

    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be a valid index.
        return null == giftList || 0 == giftList.size() ? null : giftList
                .get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates through a fresh ViewHolder that is stored as the tag. A recycled row
        // reuses the holder from its tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Set on every bind so the row opens the gift now at this position. The lookup happens at
        // click time and wraps by the current list size: position 6 in a list that has shrunk to 4
        // opens entry 2.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != giftList) {
                    MyGift gift = giftList
                            .get(position % giftList.size());
                    if (null != gift) {
                        Bundle b = new Bundle();
                        b.putString("key_id", gift.getId());
                        IntentUtils.startActivity((BaseActivity)context,
                                GiftTerminalActivity.class, b);
                    }
                }
            }
        });
        // Indexed without a null check or wrap, so the list must be non-null and must hold this
        // position.
        MyGift gift = giftList.get(position);
        setGiftStatus(gift, holder);
        return convertView;
    }

    private void setGiftStatus(final MyGift gift, final ViewHolder holder) {
        if (null != gift && null != holder) {
            final ImageButton button = holder.getIbObtain();
            TextView tvType = holder.getTvType();
            TextView gameName = holder.getGameName();
            TextView tvValidity = holder.getTvValidity();
            RecyclingImageView image = holder.getImage();
            ProgressBar pbLeftNum = holder.getPbLeftNum();
            ImageView ivType = holder.getIvType();
            TextView tvLeftText = holder.getTvLeftText();
            TextView tvLeftNum = holder.getTvLeftNum();

            tvType.setText(gift.getTypeName());
            gameName.setText(gift.getTitle());
            tvValidity.setText(gift.getTimeRange());
            String url = gift.getImage();
            if (TextUtils.isEmpty(url) || null == imageFetcher) {
                image.setImageResource(R.drawable.app_default_circular);
            } else {
                imageFetcher.setLoadingImage(R.drawable.app_default_circular);
                imageFetcher.loadImage(url, image);
            }
            // The local record overrides the server's status and card code. The one exception is a
            // server status of 2 with a local status of 5: the local record is deleted and status
            // 2 stays. For example, server 1 with local 5 becomes 5, and server 2 with local 6
            // becomes 6.
            if (GiftUtils.isGiftInDB(gift.getId())) {
                MyGift temp = GiftUtils.getAGiftFromDB(gift.getId());
                if (null != temp) {
                    if (gift.getStatus() == 2
                            && temp.getStatus() == 5) {
                        GiftUtils.deleteAGift(gift.getId());
                    } else {
                        gift.setStatus(temp.getStatus());
                        gift.setCardCode(temp.getCardCode());
                    }
                }
            }
            // A status 5 gift is promoted to 2 when GiftUtils.isGiftCanObtain accepts its time
            // range. This decides whether the obtain button shows.
            if (gift.getStatus() == 5) {
                if (GiftUtils.isGiftCanObtain(gift.getTimeRange())) {
                    gift.setStatus(2);
                }
            }
            int giftType = gift.getTypeId();
            // Captured once per bind. The success callback branches on this value, not on the
            // gift's status when the request finishes.
            final int status = gift.getStatus();
            // Type ids other than 1, 2 and 3 leave ivType showing whatever image the recycled view
            // had before.
            switch (giftType) {
                case 1:
                    ivType.setImageResource(R.drawable.gift_type_activition_bg);
                    break;
                case 2:
                    ivType.setImageResource(R.drawable.gift_type_cd_key_bg);
                    break;
                case 3:
                    ivType.setImageResource(R.drawable.gift_type_gift_bg);
                    break;
                default:
                    break;
            }
            // A new listener is built on each bind and carries its own OnGiftOperateListener, so
            // callbacks update the button and gift of the row they were bound to.
            final View.OnClickListener listener = new View.OnClickListener() {
                GiftUtils.OnGiftOperateListener onGiftOperateListener = new GiftUtils.OnGiftOperateListener() {
                    public void onSuccess(Bundle result) {
                        if (null != result) {
                            String msg = result
                                    .getString("message");
                            if (null != msg) {
                                ToastUtils.show(context, msg);
                            }
                            // Because status is fixed at bind time, a reply to a status 1 bind
                            // always leads to status 5, and a reply to a status 2 bind always
                            // leads to status 6.
                            switch (status) {
                                // Only the button image changes here. The rest of the row's text
                                // refreshes on the next bind, which then reads status 5 from the
                                // gift.
                                case 1:
                                    gift.setStatus(5);
                                    button.setVisibility(View.VISIBLE);
                                    button.setImageResource(R.drawable.gift_have_order_btn_bg);
                                    // Updates an existing local record or inserts one, so later
                                    // binds, which prefer the database, restore status 5 from it.
                                    if (GiftUtils.isGiftInDB(gift.getId())) {
                                        GiftUtils.updateAGift(gift);
                                    } else {
                                        GiftUtils.insertAGiftIntoDB(gift);
                                    }
                                    break;
                                case 2:
                                    // If cardCode is missing, the gift keeps whatever code it
                                    // already had.
                                    String cardCode = result
                                            .getString("cardCode");
                                    if (null != cardCode) {
                                        gift.setCardCode(cardCode);
                                    }
                                    gift.setStatus(6);
                                    button.setVisibility(View.VISIBLE);
                                    button.setImageResource(R.drawable.gift_have_get_btn_bg);
                                    // Asks the list to rebind, so this row shows the card code
                                    // through the status 6 branch of the display switch.
                                    notifyDataSetChanged();
                                    // Stores the new status and code locally, so later binds that
                                    // read the database record keep showing them.
                                    if (GiftUtils.isGiftInDB(gift.getId())) {
                                        GiftUtils.updateAGift(gift);
                                    } else {
                                        GiftUtils.insertAGiftIntoDB(gift);
                                    }
                                    break;
                            }
                        }
                    }

                    // Failure messages show with the failure icon; a null message shows nothing.
                    public void onFailure(String msg) {
                        if (null != msg) {
                            ToastUtils.show(context,
                                    R.drawable.app_toast_failure, msg);
                        }
                    }

                    public void onError(int errorCode) {
                        // Each listed code shows its own toast, with -11 using the shared network
                        // exception toast. Any other code shows nothing.
                        switch (errorCode) {
                            case -11:
                                ToastUtils.showNetworkException(context);
                                break;
                            case -21:
                                ToastUtils.show(context,
                                        R.drawable.app_toast_failure, "出错了");
                                break;
                            case -44:
                                ToastUtils.show(context,
                                        R.drawable.app_toast_failure, "您还未登录");
                                break;
                        }
                    }
                };

                @Override
                public void onClick(View v) {
                    // Reads the status at click time, so once a successful request has moved the
                    // gift to 5 or 6, another tap sends nothing.
                    int type = gift.getStatus();
                    switch (type) {
                        case 1:
                            GiftUtils
                                    .recordBookGift(context, gift.getId(),
                                            onGiftOperateListener);
                            break;
                        case 2:
                            GiftUtils.obtainGift(context, gift.getId(),
                                    onGiftOperateListener);
                            break;
                    }
                }
            };
            button.setOnClickListener(listener);
            // Every branch sets the visibility of the button, the count text and the progress bar,
            // because a recycled row keeps the previous gift's state.
            switch (status) {
                case 1:
                    tvLeftText.setText("剩余数量:");
                    tvLeftNum.setText("未发放");
                    tvLeftNum.setVisibility(View.VISIBLE);
                    pbLeftNum.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.gift_order_btn_bg);
                    break;
                case 2:
                    // Status 2 shows the remaining amount as progress from gift.getNumber(), with
                    // the count text hidden.
                    tvLeftText.setText("剩余数量:");
                    tvLeftNum.setVisibility(View.INVISIBLE);
                    pbLeftNum.setVisibility(View.VISIBLE);
                    pbLeftNum.setProgress(gift.getNumber());
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.gift_get_btn_bg);
                    break;
                case 5:
                    tvLeftText.setText("剩余数量:");
                    tvLeftNum.setText("未发放");
                    tvLeftNum.setVisibility(View.VISIBLE);
                    pbLeftNum.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.gift_have_order_btn_bg);
                    break;
                case 6:
                    // Status 6 reuses the count text to show the card code under a different
                    // label.
                    tvLeftNum.setVisibility(View.VISIBLE);
                    pbLeftNum.setVisibility(View.INVISIBLE);
                    tvLeftText.setText("兑换码:");
                    tvLeftNum.setText(gift.getCardCode());
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.gift_have_get_btn_bg);
                    break;
                default:
                    // Any other status hides the button, the count text and the progress bar.
                    button.setVisibility(View.INVISIBLE);
                    tvLeftNum.setVisibility(View.INVISIBLE);
                    pbLeftNum.setVisibility(View.INVISIBLE);
                    break;
            }
            button.setOnClickListener(listener);
        }
    }

    /**
     * Holds the inflated row and caches each child view on first lookup, so later binds of the
     * same row skip findViewById.
     */
    class ViewHolder {
        private View view;
        private RecyclingImageView image;
        private TextView gameName;
        private TextView tvType;
        private ImageView ivType;
        private ImageButton ibObtain;
        private ProgressBar pbLeftNum;
        private TextView tvValidity;
        private TextView tvLeftText;
        private TextView tvLeftNum;

        public View getView() {
            if (null == view) {
                // Inflated with no parent; the list supplies layout parameters when it attaches
                // the row.
                view = inflater.inflate(R.layout.personal_gift_item, null);
            }
            return view;
        }

        public RecyclingImageView getImage() {
            if (null == image) {
                image = (RecyclingImageView)getView().findViewById(
                        R.id.personal_gift_item_iv_image);
                // Assumes the image sits in a RelativeLayout. The side is a quarter of the screen
                // width in integer division, times 0.9: 720 gives 180, then 162 pixels.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image
                        .getLayoutParams();
                params.height = (int)(Env.screenWidth / 4 * 0.9f);
                params.width = (int)(Env.screenWidth / 4 * 0.9f);
                image.setLayoutParams(params);
            }
            return image;
        }

        public TextView getGameName() {
            if (null == gameName) {
                gameName = (TextView)getView().findViewById(
                        R.id.personal_gift_item_tv_name);
            }
            return gameName;
        }

        public TextView getTvType() {
            if (null == tvType) {
                tvType = (TextView)getView().findViewById(
                        R.id.personal_gift_item_tv_type);
            }
            return tvType;
        }

        public ImageView getIvType() {
            if (null == ivType) {
                ivType = (ImageView)getView().findViewById(
                        R.id.personal_gift_item_iv_type);
            }
            return ivType;
        }

        public ImageButton getIbObtain() {
            if (null == ibObtain) {
                ibObtain = (ImageButton)getView().findViewById(
                        R.id.personal_gift_item_btn_getGift);
            }
            return ibObtain;
        }

        public ProgressBar getPbLeftNum() {
            if (null == pbLeftNum) {
                pbLeftNum = (ProgressBar)getView().findViewById(
                        R.id.personal_gift_item_pb_leftNum);
            }
            return pbLeftNum;
        }

        public TextView getTvValidity() {
            if (null == tvValidity) {
                tvValidity = (TextView)getView().findViewById(
                        R.id.personal_gift_item_tv_validity);
            }
            return tvValidity;
        }

        public TextView getTvLeftText() {
            if (null == tvLeftText) {
                tvLeftText = (TextView)getView().findViewById(
                        R.id.personal_gift_item_tv_leftText);
            }
            return tvLeftText;
        }

        public TextView getTvLeftNum() {
            if (null == tvLeftNum) {
                tvLeftNum = (TextView)getView().findViewById(
                        R.id.personal_gift_item_tv_leftNum);
            }
            return tvLeftNum;
        }
    }
}
