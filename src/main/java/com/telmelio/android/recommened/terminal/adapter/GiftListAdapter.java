/*
 * Binds a list of gifts to rows that show the gift's image, type, validity, and either remaining
 * stock or card code, and lets the user reserve or obtain a gift from the row's button. Each bind
 * merges the locally stored copy of the gift into the list item, picks the row layout from the
 * resulting status, and attaches fresh click listeners. A button click calls GiftUtils with a
 * listener that, on success, moves the gift to its next status, redraws the button and stores the
 * gift locally. Tapping the row body opens the gift's detail screen with its id, and row views are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.telmelio.android.recommened.terminal.adapter;

import android.content.Context;
import android.os.Bundle;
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

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case the list shows no rows; each bind changes status and card code on
     * these items in place.
     */
    private List<MyGift> giftList;
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;

    public GiftListAdapter(Context context, List<MyGift> giftList, ImageFetcher imageFetcher) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.giftList = giftList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return giftList == null ? 0 : giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates its layout through a fresh holder and stores the holder in the tag,
        // while a recycled row takes its holder back from the tag, so view lookups happen once per
        // row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.getView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Replaced on every bind so a recycled row opens the gift for its current position; the
        // modulo wraps the bound position into the list's size at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftList != null) {
                    MyGift mGift = giftList.get(position % giftList.size());
                    if (mGift != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_id", mGift.getId());
                        IntentUtils.startActivity((BaseActivity) context, GiftTerminalActivity.class, bundle);
                    }
                }
            }
        });
        MyGift mGift = giftList.get(position);
        setGiftStatus(mGift, viewHolder);
        return convertView;
    }

    private void setGiftStatus(final MyGift gift, final ViewHolder holder) {
        if (gift == null || holder == null) {
            return;
        }
        final ImageButton button = holder.getIbObtain();
        TextView tvType = holder.getTvType();
        TextView gameName = holder.getGameName();
        TextView tvValidity = holder.getTvValidity();
        final RecyclingImageView image = holder.getImage();
        ProgressBar pbLeftNum = holder.getPbLeftNum();
        ImageView ivType = holder.getIvType();
        TextView tvLeftText = holder.getTvLeftText();
        TextView tvLeftNum = holder.getTvLeftNum();

        tvType.setText(gift.getTypeName());
        gameName.setText(gift.getTitle());
        tvValidity.setText(gift.getTimeRange());

        String url = gift.getImage();
        // A null or empty URL shows the default circular drawable directly; otherwise that
        // drawable is the placeholder while ImageFetcher loads the image.
        if (url != null && !"".equals(url)) {
            imageFetcher.setLoadingImage(R.drawable.app_default_circular);
            imageFetcher.loadImage(url, image);
        } else {
            image.setImageResource(R.drawable.app_default_circular);
        }

        // Merge the locally stored state (status, card code) into the gift
        if (GiftUtils.isGiftInDB(gift.getId())) {
            // When a stored record with status 5 (reserved) meets a server status of 2 (can
            // obtain), the record is deleted and the gift keeps 2. In every other case the stored
            // status and card code override the server's; for example, a stored 6 with its code
            // makes the row show that code.
            MyGift temp = GiftUtils.getAGiftFromDB(gift.getId());
            if (temp != null) {
                if (gift.getStatus() == 2 && temp.getStatus() == 5) {
                    GiftUtils.deleteAGift(gift.getId());
                } else {
                    gift.setStatus(temp.getStatus());
                    gift.setCardCode(temp.getCardCode());
                }
            }
        }
        // A gift still marked reserved becomes obtainable when GiftUtils.isGiftCanObtain accepts
        // its time range, so it gets the obtain button below.
        if (gift.getStatus() == 5 && GiftUtils.isGiftCanObtain(gift.getTimeRange())) {
            gift.setStatus(2);
        }

        int type = gift.getTypeId();
        // Captured at bind time: the success handler below branches on this value, not on the
        // gift's status at the moment of the click.
        final int status = gift.getStatus();

        // Maps type ids 1, 2 and 3 to their badge drawables; any other id leaves the image view
        // unchanged.
        switch (type) {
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

        // Built anew for each bind, so each listener closes over this gift, its button and its
        // bind-time status.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            GiftUtils.OnGiftOperateListener onGiftOperateListener = new GiftUtils.OnGiftOperateListener() {

                @Override
                public void onSuccess(Bundle bundle) {
                    // A null bundle ends handling with no toast and no state change.
                    if (bundle != null) {
                        String message = bundle.getString("message");
                        if (message != null) {
                            ToastUtils.show(context, message);
                        }

                        switch (status) {
                            // reserved successfully
                            case 1:
                                // Reservation success moves the gift from 1 to 5 and inserts or
                                // updates it in the local store, which the next bind reads back.
                                // Rows for 1 and 5 differ only in the button image, so setting it
                                // here is enough without a rebind.
                                gift.setStatus(5);
                                button.setVisibility(View.VISIBLE);
                                button.setImageResource(R.drawable.gift_have_order_btn_bg);
                                if (GiftUtils.isGiftInDB(gift.getId())) {
                                    GiftUtils.updateAGift(gift);
                                } else {
                                    GiftUtils.insertAGiftIntoDB(gift);
                                }
                                break;
                            // obtained successfully
                            case 2:
                                // Obtain success keeps the card code from the bundle if present,
                                // sets status 6, and calls notifyDataSetChanged so the rows are
                                // bound again and this one can show the code. The gift is then
                                // written to the local store.
                                String cardCode = bundle.getString("cardCode");
                                if (cardCode != null) {
                                    gift.setCardCode(cardCode);
                                }
                                gift.setStatus(6);
                                button.setVisibility(View.VISIBLE);
                                button.setImageResource(R.drawable.gift_have_get_btn_bg);
                                GiftListAdapter.this.notifyDataSetChanged();
                                if (GiftUtils.isGiftInDB(gift.getId())) {
                                    GiftUtils.updateAGift(gift);
                                } else {
                                    GiftUtils.insertAGiftIntoDB(gift);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (message != null) {
                        ToastUtils.show(context, R.drawable.app_toast_failure, message);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Only codes -11, -44 and -21 produce a toast (network error, not logged in,
                    // generic error); any other code is ignored.
                    switch (errorCode) {
                        case -11:
                            ToastUtils.showNetworkException(context);
                            break;
                        case -44:
                            ToastUtils.show(context, R.drawable.app_toast_failure, "您还未登录");
                            break;
                        case -21:
                            ToastUtils.show(context, R.drawable.app_toast_failure, "出错了");
                            break;
                        default:
                            break;
                    }
                }
            };

            @Override
            public void onClick(View v) {
                // Reads the gift's current status, not the bind-time one; only 1 (reserve) and 2
                // (obtain) start a request, so clicks on a reserved or obtained gift do nothing.
                int status = gift.getStatus();
                switch (status) {
                    case 1:
                        GiftUtils.recordBookGift(context, gift.getId(), onGiftOperateListener);
                        break;
                    case 2:
                        GiftUtils.obtainGift(context, gift.getId(), onGiftOperateListener);
                        break;
                    default:
                        break;
                }
            }
        };
        button.setOnClickListener(onClickListener);

        // 1: can reserve, 2: can obtain, 5: reserved, 6: obtained
        switch (status) {
            // Every branch sets the button and counter visibility itself because a recycled row
            // may still show the previous gift's state.
            case 1:
                tvLeftText.setText("剩余数量:");
                tvLeftNum.setText("未发放");
                tvLeftNum.setVisibility(View.VISIBLE);
                pbLeftNum.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.gift_order_btn_bg);
                break;
            case 2:
                tvLeftText.setText("剩余数量:");
                tvLeftNum.setVisibility(View.INVISIBLE);
                pbLeftNum.setVisibility(View.VISIBLE);
                // The bar's progress is the gift's number as is, measured against whatever maximum
                // the layout gives the bar.
                pbLeftNum.setProgress(gift.getNumber());
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.gift_get_btn_bg);
                break;
            case 6:
                // Obtained gifts reuse the counter label to show the card code instead of the
                // remaining count.
                tvLeftNum.setVisibility(View.VISIBLE);
                pbLeftNum.setVisibility(View.INVISIBLE);
                tvLeftText.setText("兑换码:");
                tvLeftNum.setText(gift.getCardCode());
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.gift_have_get_btn_bg);
                break;
            case 5:
                tvLeftText.setText("剩余数量:");
                tvLeftNum.setText("未发放");
                tvLeftNum.setVisibility(View.VISIBLE);
                pbLeftNum.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.gift_have_order_btn_bg);
                break;
            default:
                // Any other status hides the button and both counters but leaves the label texts
                // as they were.
                button.setVisibility(View.INVISIBLE);
                tvLeftNum.setVisibility(View.INVISIBLE);
                pbLeftNum.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Looks up each child of one inflated row lazily and caches it, so findViewById runs at most
     * once per view for the life of the row.
     */
    class ViewHolder {
        private View view;
        private TextView gameName;
        private TextView tvType;
        private ImageView ivType;
        private ImageButton ibObtain;
        private ProgressBar pbLeftNum;
        private TextView tvValidity;
        private RecyclingImageView image;
        private TextView tvLeftText;
        private TextView tvLeftNum;

        public View getView() {
            if (view == null) {
                // Inflated without a parent, so the layout_* attributes on the XML root are not
                // applied.
                view = inflater.inflate(R.layout.gift_gift_item, null);
            }
            return view;
        }

        public RecyclingImageView getImage() {
            if (image == null) {
                image = (RecyclingImageView) getView().findViewById(R.id.gift_gift_item_iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                // The square side is 0.9 of a quarter of the screen width; for example, 1080 / 4 =
                // 270, and 270 × 0.9 = 243 pixels. It is set only on the first lookup, so each
                // holder sizes its image once.
                layoutParams.height = (int) ((Env.screenWidth / 4) * 0.9f);
                layoutParams.width = (int) ((Env.screenWidth / 4) * 0.9f);
                image.setLayoutParams(layoutParams);
            }
            return image;
        }

        public TextView getGameName() {
            if (gameName == null) {
                gameName = (TextView) getView().findViewById(R.id.gift_gift_item_tv_name);
            }
            return gameName;
        }

        public TextView getTvType() {
            if (tvType == null) {
                tvType = (TextView) getView().findViewById(R.id.gift_gift_item_tv_type);
            }
            return tvType;
        }

        public ImageView getIvType() {
            if (ivType == null) {
                ivType = (ImageView) getView().findViewById(R.id.gift_gift_item_iv_type);
            }
            return ivType;
        }

        public ImageButton getIbObtain() {
            if (ibObtain == null) {
                ibObtain = (ImageButton) getView().findViewById(R.id.gift_gift_item_btn_getGift);
            }
            return ibObtain;
        }

        public ProgressBar getPbLeftNum() {
            if (pbLeftNum == null) {
                pbLeftNum = (ProgressBar) getView().findViewById(R.id.gift_gift_item_pb_leftNum);
            }
            return pbLeftNum;
        }

        public TextView getTvValidity() {
            if (tvValidity == null) {
                tvValidity = (TextView) getView().findViewById(R.id.gift_gift_item_tv_validity);
            }
            return tvValidity;
        }

        public TextView getTvLeftText() {
            if (tvLeftText == null) {
                tvLeftText = (TextView) getView().findViewById(R.id.gift_gift_item_tv_leftText);
            }
            return tvLeftText;
        }

        public TextView getTvLeftNum() {
            if (tvLeftNum == null) {
                tvLeftNum = (TextView) getView().findViewById(R.id.gift_gift_item_tv_leftNum);
            }
            return tvLeftNum;
        }
    }
}
